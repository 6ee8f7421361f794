package com.obrilio.nagrand.data;

/**
 * 数据定义
 *
 */
public interface DataDefine {
	/** 数字ID */
	public static final String ID = "id";
	/** 标识 */
	public static final String NUMBER = "number";
	/** 名称 */
	public static final String NAME = "name";
	/** 电话号码 */
	public static final String PHONE = "phone";
	/** 描述 */
	public static final String DESCRIPTION = "description";
	/** 显示名称 */
	public static final String DISPLAY = "display";
	/** 高度 */
	public static final String ALTITUDE = "altitude";
	/** 所属類別 */
	public static final String CATEGORY = "category";
	/** 默認樓層 */
	public static final String DEFAULTPLANARGRAPH = "defaultPlanarGraph";
	/** 更新日期 */
	public static final String UPDATEDATETIMEFROMOCEAN = "updateDateTimeFromOcean";
}
