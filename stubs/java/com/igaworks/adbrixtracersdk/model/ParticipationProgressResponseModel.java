// Stand-in for the adbrix tracer SDK (outside ad service): the user's progress in campaigns.
package com.igaworks.adbrixtracersdk.model;

import java.util.ArrayList;
import java.util.List;

public class ParticipationProgressResponseModel {
	private final List<PromotionList> data = new ArrayList<PromotionList>();

	public List<PromotionList> getData() { return data; }

	public static class PromotionList {
		private final Integer resourceKey;
		private final Boolean participated;
		private final Long forbiddenCode;
		private final ParticipationProgress progress;

		public PromotionList(int resourceKey, boolean participated, long forbiddenCode, int current, int max) {
			this.resourceKey = resourceKey;
			this.participated = participated;
			this.forbiddenCode = forbiddenCode;
			this.progress = new ParticipationProgress(current, max);
		}

		public Integer getResourceKey() { return resourceKey; }
		public Boolean getParticipated() { return participated; }
		public Long getForbiddenCode() { return forbiddenCode; }
		public ParticipationProgress getParticipationProgress() { return progress; }
	}

	public static class ParticipationProgress {
		private final int current, max;

		ParticipationProgress(int current, int max) {
			this.current = current;
			this.max = max;
		}

		public int getCurrentProgressStep() { return current; }
		public int getMaxProgressStep() { return max; }
	}
}
