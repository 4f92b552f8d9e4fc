/*
 * Turns an AsideDto into an OptionSet for display. Slug, title, thumbnail URL and target URL are
 * copied into OptionSet fields, and the injected converter supplies the default value from the
 * same DTO.
 */
package app.aside;

import com.braletix.coinsapp.common.data.network.dto.AsideCategoryDto;
import com.braletix.coinsapp.common.data.network.dto.AsideDto;

import app.base.Mapper;
import app.model.options.OptionSet;

import java.util.ArrayList;
import java.util.List;

public class AsideMapper extends Mapper<AsideDto, OptionSet> {

  public final Mapper<AsideDto, String> converter;

  public AsideMapper(Mapper<AsideDto, String> converter) {
    this.converter = converter;
  }

  /**
   * A null DTO gives null. When the DTO has no category list, values keeps whatever OptionSet
   * starts with instead of being set to an empty list.
   */
  @Override public OptionSet map(AsideDto black) {
    OptionSet optionSet = null;
    if (black != null) {
      optionSet = new OptionSet();
      optionSet.hint = black.getSlug();
      optionSet.title = black.getTitle();
      optionSet.defaultValue = converter.map(black);
      optionSet.key = black.getThumbnailUrl();
      optionSet.name = black.getTargetUrl();
      if (black.getCategories() != null) {
        optionSet.values = getCategories(black);
      }
    }
    return optionSet;
  }

  /**
   * Keeps the categories' order, one code per entry. An entry with a null code adds null.
   */
  private List<String> getCategories(AsideDto black) {
    List<AsideCategoryDto> categories = black.getCategories();
    List<String> categoryCodes = new ArrayList<>();
    for (AsideCategoryDto category : categories) {
      categoryCodes.add(category.getCode());
    }
    return categoryCodes;
  }
}
