package app.mapper;

import com.braletix.coinsapp.common.data.network.dto.AsideCategoryDto;

import app.auth.model.Account;
import app.base.Mapper;

public class AsideCategoryMapper extends Mapper<AsideCategoryDto, Account> {

    @Override
    public Account map(AsideCategoryDto from) {
        return toCategoryModel(from);
    }

    /**
     * Copies title into value and code into key; from must be non-null.
     */
    public Account toCategoryModel(AsideCategoryDto from) {
        Account account = new Account();
        account.value = from.getTitle();
        account.key = from.getCode();
        return account;
    }
}
