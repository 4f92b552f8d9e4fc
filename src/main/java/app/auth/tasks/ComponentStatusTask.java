package app.auth.tasks;

import com.braletix.coinsapp.common.data.network.dto.ComponentStatusDto;
import com.braletix.coinsapp.common.data.network.response.GetComponentStatusResponse;

import app.auth.model.FormErrors;
import app.base.task.BaseRequest;
import app.mapper.ComponentStatusMapper;
import app.mission.api.StatusApi;

import j.e.f_2;
import j.e.n.g_2;

import java.util.List;

/**
 * Reports a status-page component only while it is in major outage or under maintenance.
 */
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
	public f_2<FormErrors> createObservable() {
		return statusApi.getComponentStatus()
				.d(new j.e.n.f_2<GetComponentStatusResponse, List<ComponentStatusDto>>() {
					@Override
					public List<ComponentStatusDto> apply(GetComponentStatusResponse statusResponse) {
						return statusResponse.getComponents();
					}
				})
				.a(new g_2<ComponentStatusDto>() {
					@Override
					public boolean a(ComponentStatusDto componentStatus) {
						// Matches one fixed component id; id and status are null-checked because
						// either can be absent from a component.
						String id = componentStatus.getId();
						String status = componentStatus.getStatus();
						return (
								id != null && id.equals("wmwhfynmkxtt") &&
										status != null && (
										status.equals("major_outage") ||
												status.equals("under_maintenance")
								)
						);
					}
				})
				.e(new j.e.n.f_2<ComponentStatusDto, FormErrors>() {
					@Override
					public FormErrors apply(ComponentStatusDto componentStatus) {
						// Each matching component becomes a FormErrors via the mapper.
						return mapper.map(componentStatus);
					}
				})
				.c(new FormErrors());
	}
}
