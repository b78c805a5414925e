/* Stand-in for the Baidu map SDK's MKDrivingRouteResult: the plans found between a start and an end. Not the real SDK. */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKPlanNode end;
	private final MKRoutePlan[] plans;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan... plans) {
		this.start = start;
		this.end = end;
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}
}
