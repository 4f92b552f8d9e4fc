/*
 * Turns the status-page summary into form errors. Each component in the response is emitted on its
 * own, and a component passes the filter only if it has the fixed id and an outage or maintenance
 * status. The mapper converts each passing component to FormErrors. When nothing passes, one empty
 * FormErrors is emitted, so a successful call always yields at least one item.
 */
package app.auth.tasks;

import com.braletix.coinsapp.common.data.network.dto.ComponentStatusDto;
import com.braletix.coinsapp.common.data.network.response.GetComponentStatusResponse;

import app.auth.model.FormErrors;
import app.base.task.BaseRequest;
import app.mapper.ComponentStatusMapper;
import app.mission.api.StatusApi;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.List;

public class ComponentStatusTask extends BaseRequest<FormErrors> {
	public final StatusApi statusApi;
	public final ComponentStatusMapper mapper;

	public ComponentStatusTask(
			StatusApi statusApi,
			ComponentStatusMapper mapper
	) {
		this.statusApi = statusApi;
		this.mapper = mapper;
	}

	@Override
	public Observable<FormErrors> createObservable() {
		return statusApi.getComponentStatus()
				.flatMapIterable(new io.reactivex.functions.Function<GetComponentStatusResponse, List<ComponentStatusDto>>() {
					@Override
					public List<ComponentStatusDto> apply(GetComponentStatusResponse statusResponse) {
						return statusResponse.getComponents();
					}
				})
				.filter(new Predicate<ComponentStatusDto>() {
					@Override
					public boolean test(ComponentStatusDto componentStatus) {
						String id = componentStatus.getId();
						String status = componentStatus.getStatus();
						// Both comparisons are exact and case-sensitive. A status such as
						// degraded_performance, or a null id or status, drops the component. If
						// more than one component matched, more than one FormErrors would be
						// emitted.
						return (
								id != null && id.equals("wmwhfynmkxtt") &&
										status != null && (
										status.equals("major_outage") ||
												status.equals("under_maintenance")
								)
						);
					}
				})
				.map(new io.reactivex.functions.Function<ComponentStatusDto, FormErrors>() {
					@Override
					public FormErrors apply(ComponentStatusDto componentStatus) {
						return mapper.map(componentStatus);
					}
				})
				.defaultIfEmpty(new FormErrors());
	}
}
