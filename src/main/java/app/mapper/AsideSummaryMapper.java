/*
 * Flattens an AsideDto into an AuthSession. Title, slug, thumbnail and target URL are copied as
 * they are, the display name comes from the injected AsideMapper, and each category DTO goes
 * through AsideCategoryMapper.toCategoryModel into the session's accounts list.
 */
package app.mapper;

import com.braletix.coinsapp.common.data.network.dto.AsideCategoryDto;
import com.braletix.coinsapp.common.data.network.dto.AsideDto;

import java.util.ArrayList;
import java.util.List;

import app.auth.model.AsideCategory;
import app.auth.model.AuthSession;
import app.base.Mapper;

/**
 * Builds an AuthSession from an AsideDto, with its categories turned into AsideCategory entries.
 */
public class AsideSummaryMapper extends Mapper<AsideDto, AuthSession> {

    public final AsideCategoryMapper categoryMapper;
    public final AsideMapper labelFormatter;

    public AsideSummaryMapper(AsideCategoryMapper categoryMapper, AsideMapper labelFormatter){
        this.categoryMapper = categoryMapper;
        this.labelFormatter = labelFormatter;
    }

    @Override
    public AuthSession map(AsideDto from) {

        String username = from.getTitle();
        // The label mapper receives the whole DTO rather than only the title.
        String displayUsername = labelFormatter.map(from);
        String stateId = from.getSlug();
        String iconUrl = from.getThumbnailUrl();
        String redirectUrl = from.getTargetUrl();

        // Starts empty, so a null or empty category list still gives a non-null, empty accounts
        // list.
        List<AsideCategory> categories = new ArrayList<>();
        List<AsideCategoryDto> categoryDtos = from.getCategories();
        if(categoryDtos!=null && !categoryDtos.isEmpty()){
            for(AsideCategoryDto categoryDto: categoryDtos){
                // Uses toCategoryModel directly; it gives the same result as categoryMapper.map,
                // which delegates to it.
                AsideCategory category = categoryMapper.toCategoryModel(categoryDto);
                categories.add(category);
            }
        }

        // The fifth constructor argument is always null. The target URL is stored in targetUrl after
        // construction instead.
        AuthSession item = new AuthSession(username, displayUsername, stateId, iconUrl, null);
        item.targetUrl = redirectUrl;
        item.accounts = categories;
        return item;
    }

}
