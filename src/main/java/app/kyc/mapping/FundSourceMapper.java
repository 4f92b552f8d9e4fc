/*
 * Maps a fund-source network record to a selectable list item: the id becomes an int id, the name
 * becomes the label and the code becomes the value. A null source gives an empty item.
 */
package app.kyc.mapping;

import app.account.SelectItem;
import app.base.Mapper;

import com.braletix.coinsapp.kyc.data.network.FundSourceDto;

public class FundSourceMapper extends Mapper<FundSourceDto, SelectItem> {

    @Override
    public SelectItem map(FundSourceDto source) {
        SelectItem target = new SelectItem();
        if (source != null) {
            // Integer.parseInt turns "12" into 12, but it throws NumberFormatException when the id
            // is null or not a decimal integer.
            target.id = Integer.parseInt(source.getId());
            target.label = source.getName();
            target.value = source.getCode();
            source.getCategory();
        }
        return target;
    }
}
