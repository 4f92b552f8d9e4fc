/*
 * For each category in the list, fetches its outlets through the shared OutletsLoader and emits a
 * pair of the category id and its ranked outlet groups. concatMap handles one category at a time
 * in list order, so the pairs follow the order of categories. It also lets the single outlet
 * loader's fields be reset for each category.
 */
package outlet.data;

import androidx.core.util.Pair;
import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import java.util.List;

public class CategoryOutletsLoader extends BaseRequest<Pair<String, List<OutletGroup>>> {

    /**
     * Must be set before subscribing, because createObservable iterates it directly.
     */
    public List<OutletCategoryDto> categories;
    public final OutletsLoader outletsLoader;

    /**
     * Caps how many outlet groups are kept for each category.
     */
    public int limit;

    public CategoryOutletsLoader(OutletsLoader outletsLoader) {
        this.outletsLoader = outletsLoader;
        limit = 10; //default
    }

    @Override
    public void dispose() {
        super.dispose();
        outletsLoader.dispose();
    }

    @Override
    public io.reactivex.Observable<Pair<String, List<OutletGroup>>> createObservable() {
        return io.reactivex.Observable.fromIterable(categories)
                .concatMap(new io.reactivex.functions.Function<OutletCategoryDto, io.reactivex.Observable<Pair<String, List<OutletGroup>>>>() {
                    @Override
                    public io.reactivex.Observable<Pair<String, List<OutletGroup>>> apply(OutletCategoryDto categoryDto) {
                        // The loader reads categoryId and limit when createObservable builds its
                        // request, so they are set just before that call. Its limit of 150 caps
                        // the outlets fetched, while this class's limit caps the groups kept.
                        outletsLoader.categoryId = categoryDto.getId();
                        outletsLoader.limit = 150;

                        io.reactivex.Observable<String> name$ = io.reactivex.Observable.just(categoryDto.getId());
                        // Groups with an empty display name are dropped and the first limit groups
                        // are kept; only those are then sorted by rank. With limit 10 and 14 named
                        // groups, the last four in grouping order are discarded before sorting.
                        io.reactivex.Observable<List<OutletGroup>> outletGroups$ = outletsLoader.createObservable()
                                .flatMap(new ToObservableMapper(this))
                                .filter(new OutletNameFilter(this))
                                .take(limit)
                                .toSortedList(new OutletRankComparator(this))
                                .toObservable();

                        return io.reactivex.Observable.zip(
                                name$,
                                outletGroups$,
                                new OutletPairCombiner(this)
                        );
                    }
                });
    }
}
