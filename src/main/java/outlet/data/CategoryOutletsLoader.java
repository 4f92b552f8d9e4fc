package outlet.data;

import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import java.util.List;

/**
 * Builds one (category id, outlet groups) result for each category in categories. That field must
 * be set before subscribing.
 */
public class CategoryOutletsLoader extends BaseRequest<d.i.m.b_2<String, List<OutletGroup>>> {

    public List<OutletCategoryDto> categories;
    public final OutletsLoader outletsLoader;

    public int limit;

    public CategoryOutletsLoader(OutletsLoader outletsLoader) {
        this.outletsLoader = outletsLoader;
        // This caps the groups kept per category. The outlets fetched per category are capped
        // separately at 150 below.
        limit = 10; //default
    }

    @Override
    public void dispose() {
        super.dispose();
        // Also disposes the shared inner loader, because it is owned here.
        outletsLoader.dispose();
    }

    @Override
    public j.e.f_2<d.i.m.b_2<String, List<OutletGroup>>> createObservable() {
        return j.e.f_2.a(categories)
                .c(new j.e.n.f_2<OutletCategoryDto, j.e.f_2<d.i.m.b_2<String, List<OutletGroup>>>>() {
                    @Override
                    public j.e.f_2<d.i.m.b_2<String, List<OutletGroup>>> apply(OutletCategoryDto categoryDto) {
                        // The shared OutletsLoader is reconfigured for every category.
                        // createObservable reads categoryId when it is called, so the id must be
                        // set first.
                        outletsLoader.categoryId = categoryDto.getId();
                        outletsLoader.limit = 150;

                        j.e.f_2<String> name$ = j.e.f_2.d(categoryDto.getId());
                        j.e.f_2<List<OutletGroup>> outletGroups$ = outletsLoader.createObservable()
                                .a(new ToObservableMapper(this))
                                .a(new OutletNameFilter(this))
                                .a(limit)
                                .a(new OutletRankComparator(this))
                                .b();

                        return j.e.f_2.b(
                                name$,
                                outletGroups$,
                                new OutletPairCombiner(this)
                        );
                    }
                });
    }
}
