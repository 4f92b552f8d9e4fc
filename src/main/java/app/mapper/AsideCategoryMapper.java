/*
 * Converts an AsideCategoryDto into an AsideCategory, copying its title into value and its code
 * into key; map just delegates to toCategoryModel.
 */
package app.mapper;

import com.braletix.coinsapp.common.data.network.dto.AsideCategoryDto;

import app.auth.model.AsideCategory;
import app.base.Mapper;

public class AsideCategoryMapper extends Mapper<AsideCategoryDto, AsideCategory> {

    @Override
    public AsideCategory map(AsideCategoryDto from) {
        return toCategoryModel(from);
    }

    public AsideCategory toCategoryModel(AsideCategoryDto from) {
        AsideCategory account = new AsideCategory();
        account.value = from.getTitle();
        account.key = from.getCode();
        return account;
    }
}
