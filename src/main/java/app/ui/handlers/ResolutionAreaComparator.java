/*
 * Orders camera Resolution values by ascending getArea, so smaller areas sort first; both
 * arguments must be Resolution instances or the casts throw.
 */
package app.ui.handlers;

import com.braletix.coinsapp.views.SelfieVerificationActivity;

import io.fotoapparat.parameter.Resolution;

import java.util.Comparator;

public class ResolutionAreaComparator
	implements Comparator {

	public ResolutionAreaComparator(kotlin.jvm.functions.Function1<?, ?> selector) {
	}

	@Override
	public int compare(Object o1, Object o2) {
		Resolution res1 = (Resolution) o1;
		Resolution res2 = (Resolution) o2;

		return Integer.valueOf(res1.getArea()).compareTo(Integer.valueOf(res2.getArea()));
	}

}
