/*
 * Turns edit requests from the broker setting dialog into BrokerSettingRequest objects and runs
 * each one as a BrokerSettingTask. updateSetting and deleteSetting share buildRequest for the
 * broker id, name and value. They differ only in the request type, and both pass the calling view
 * into the task.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.settings;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.brokerconfig.BrokerSettingRequest;
import ct.brokerconfig.BrokerSettingTask;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EditBrokerSettingViewModel extends GuiPlaceholder {


	private final List<Validator> validators = new ArrayList<Validator>();
	private final AppContext appContext;
	private final ClusterContext clusterContext;
	private CompositeValidator validator;

	public EditBrokerSettingViewModel(AppContext appContext, ClusterContext clusterContext) {
		// A null appContext fails here at construction, while clusterContext is stored without a
		// check.
		this.appContext = Objects.requireNonNull(appContext);
		this.clusterContext = clusterContext;
		this.validator = new CompositeValidator();
	}

	/**
	 * Builds and starts the task at once and returns nothing, so the caller gets no outcome back
	 * from this call.
	 */
	public final void updateSetting(EditBrokerSettingView view, int brokerId, String name, String value) {
		BrokerSettingRequest req = buildRequest(brokerId, name, value)
				.type(BrokerSettingRequest.Type.UPDATE)
				.build();
		BrokerSettingTask task = new BrokerSettingTask(view, appContext, clusterContext, req);
		task.execute();
	}
	
	public final void deleteSetting(EditBrokerSettingView view, int brokerId, String name, String value) {
		BrokerSettingRequest req = buildRequest(brokerId, name, value)
				.type(BrokerSettingRequest.Type.DELETE)
				.build();
		BrokerSettingTask task = new BrokerSettingTask(view, appContext, clusterContext, req);
		task.execute();
	}

	/**
	 * Returns the builder unbuilt so that each caller can set the type before calling build.
	 */
	private static BrokerSettingRequest.Builder buildRequest(int brokerId, String name, String value) {
		return BrokerSettingRequest.builder()
				.brokerId(brokerId)
				.name(name)
				.value(value)
				;
	}
}
