/*
 * Integer codes for worker roles, and a lookup that turns a code into a Chinese display label.
 */
package com.evdatra.canes.model;

public class WorkerType {
	public static final int CUSTOMER = -1;
	public static final int LABORERS = 0;
	public static final int MANAGER = 1;
	public static final int DESINGER = 2;
	public static final int SUPERVISION = 3;
	public static final int ALL = 4;
	public static final int V2_WORKER = 5;
	public static final int V2_MANAGER = 6;
	
	/**
	 * V2_WORKER (5), V2_MANAGER (6) and any other unlisted number have no case of their own, so
	 * they fall to the default label. CUSTOMER (-1) has its own label.
	 */
	public static String getTypeName(int type){
		String name = "";
		switch (type) {
		case LABORERS:
			name = "散工";
			break;
		case MANAGER:
			name = "项目经理";
			break;
		case DESINGER:
			name = "设计师";
			break;
		case SUPERVISION:
			name = "监理";
			break;
		case ALL:
			name = "全部";
			break;
		case CUSTOMER:
			name = "客户";
			break;
		default:
			name = "未知工种";
			break;
		}
		return name;
	}
}
