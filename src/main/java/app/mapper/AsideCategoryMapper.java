package app.mapper;

import com.braletix.coinsapp.common.data.network.dto.AsideCategoryDto;

import app.auth.model.Account2;
import app.base.Mapper;

public class AsideCategoryMapper extends Mapper<AsideCategoryDto, Account2> {

    @Override
    public Account2 map(AsideCategoryDto from) {
        return toCategoryModel(from);
    }

    /**
     * Copies title into value and code into key; from must be non-null.
     */
    public Account2 toCategoryModel(AsideCategoryDto from) {
        Account2 account = new Account2();
        account.value = from.getTitle();
        account.key = from.getCode();
        return account;
    }
}
