/*
 * Builds a FormErrors from a ComponentStatusDto, storing the component id as name, its name as
 * message and its description as detail.
 */
package app.mapper;

import com.braletix.coinsapp.common.data.network.dto.ComponentStatusDto;

import app.auth.model.FormErrors;
import app.base.Mapper;

public class ComponentStatusMapper extends Mapper<ComponentStatusDto, FormErrors> {

    @Override
    public FormErrors map(ComponentStatusDto from) {
        FormErrors system = new FormErrors();
        // A null DTO still returns a new, empty FormErrors, so callers never receive null.
        if (from != null) {
            system.name = from.getId();
            system.message = from.getName();

            from.getStatus();

            from.getCreatedAt();
            from.getUpdatedAt();

            from.getPosition();

            system.detail = from.getDescription();

            from.isShowcase();
            from.getGroupId();
            from.getPageId();

            from.isGroup();
            from.isOnlyShowIfDegraded();
        }
        return system;
    }

}
