/*
 * For each category in categories, loads its outlet groups through the shared LoadOutletsUseCase
 * and emits one pair of category id and its top named groups. categories must be set before
 * createObservable. pageSize caps the groups kept per category and is 10 by default. Disposing
 * this use case also disposes the inner one.
 */
package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;

import androidx.core.util.Pair;

import io.reactivex.Observable;

import java.util.List;

public class LoadOutletCategoriesUseCase extends BaseRequest<Pair<String, List<OutletGroup>>> {

    public final LoadOutletsUseCase outletsUseCase;
    public int pageSize;

    public LoadOutletCategoriesUseCase(LoadOutletsUseCase outletsUseCase) {
        this.outletsUseCase = outletsUseCase;
        pageSize = 10;
    }

    public List<OutletCategoryDto> categories;

    @Override
    public void dispose() {
        super.dispose();
        outletsUseCase.dispose();
    }

    @Override
    public Observable<Pair<String, List<OutletGroup>>> createObservable() {

        // concatMap handles one category at a time. The categoryId and maxOutlets written onto the
        // shared outletsUseCase are therefore read by its createObservable before the next
        // category overwrites them.
        return Observable.fromIterable(categories)
                .concatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o1) {
                        OutletCategoryDto category = (OutletCategoryDto) o1;
                        int maxOutLets = 150;
                        outletsUseCase.categoryId = category.getId();
                        outletsUseCase.maxOutlets = maxOutLets;
                        io.reactivex.functions.BiFunction zipFunction = new ZipStringListFunction();
                        // take runs before sorting. With 12 named groups and pageSize 10, the last
                        // two in server order are dropped whatever their maxSortOrder, and the
                        // kept ten are then ordered highest first.
                        return Observable.zip(
                                Observable.just(category.getId()),
                                outletsUseCase.createObservable()
                                        // For each of this list, apply function.
                                        .flatMap(new ListToObservableFunction())
                                        .filter(new HasNamePredicate())
                                        .take(pageSize)
                                        .toSortedList(new OutletComparator())
                                        .toObservable(),
                                zipFunction);
                    }
                });
    }
}
