package app.cashout.sources;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;

import d.i.m.b_2;

import j.e.f_2;

import java.util.List;

/**
 * Reuses one LoadOutletsUseCase for every category, and dispose also disposes it.
 */
public class LoadOutletCategoriesUseCase extends BaseRequest<b_2<String, List<OutletGroup>>> {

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
    public f_2<b_2<String, List<OutletGroup>>> createObservable() {

        // categories must be set before this runs.
        return f_2.a(categories)
                .c(new j.e.n.f_2() {
                    @Override
                    public Object apply(Object o1) {
                        OutletCategoryDto category = (OutletCategoryDto) o1;
                        int maxOutLets = 150;
                        // Both fields are read when createObservable is called just below, so
                        // later categories overwriting them leave earlier requests unchanged.
                        outletsUseCase.categoryId = category.getId();
                        outletsUseCase.maxOutlets = maxOutLets;
                        j.e.n.b_2 zipFunction = new ZipStringListFunction();
                        // Each category is built with pageSize (10 unless changed) and the fixed
                        // 150 set above.
                        return f_2.b(
                                f_2.d(category.getId()),
                                outletsUseCase.createObservable()
                                        // For each of this list, apply function.
                                        .a(new ListToObservableFunction())
                                        .a(new HasNamePredicate())
                                        .a(pageSize)
                                        .a(new OutletComparator())
                                        .b(),
                                zipFunction);
                    }
                });
    }
}
