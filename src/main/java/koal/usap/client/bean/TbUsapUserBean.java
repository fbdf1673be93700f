package koal.usap.client.bean;

/**
 * <p>
 * Title: 数据库表TB_USA_USER对应FIELD定义
 * </p>
 * <p>
 * Description: 此类是与数据库表TB_USA_USER对应CLASS定义,用于与数据库表域添加特效, 约束...
 * </p>
 */
public class TbUsapUserBean {

	/**
	 * public 字段描述: 用户ID
	 */
	public static final FieldBean ID = new FieldBean("编号", "USER_ID");

	/**
	 * public 字段描述: 修改日期
	 */
	public static final FieldBean INDATE = new FieldBean("修改日期", "USER_INDATE");

	/**
	 * public 字段描述: 用户名称
	 */
	public static final FieldBean NAME = new FieldBean("姓名", "USER_NAME");

	/**
	 * public 字段描述: 用户编码 对应证件号码
	 */
	public static final FieldBean CODE = new FieldBean("身份证号", "USER_CODE");

	/**
	 * public 字段描述: 性别
	 */
	public static final FieldBean SEX = new FieldBean("性别", "USER_SEX");

	/**
	 * public 字段描述: 用户状态
	 */
	public static final FieldBean USER_STATUS = new FieldBean("数据状态", "USER_STATUS");

	/**
	 * public 字段描述: 公共身份识别号码类型
	 */
	public static final FieldBean TYPE = new FieldBean("身份类型", "USER_TYPE");

	/**
	 * public 字段描述: 警号
	 */
	public static final FieldBean POLICE_ID = new FieldBean("警号", "USER_POLICE_ID");

	/**
	 * public 字段描述: 手机长号
	 */
	public static final FieldBean MOBILE_LONG = new FieldBean("手机长号", "USER_MOBILE_LONG");

	/**
	 * public 字段描述: 手机短号
	 */
	public static final FieldBean MOBILE_SHORT = new FieldBean("手机短号", "USER_MOBILE_SHORT");

	/**
	 * public 字段描述: 机构编码,所属机构编码
	 */
	public static final FieldBean ORG_ID = new FieldBean("所属机构编码", "ORG_CODE");

	/**
	 * public 字段描述: 机构全称
	 */
	public static final FieldBean FULL_NAME = new FieldBean("机构全称", "FULL_NAME");

	/**
	 * public 字段描述: 任职
	 */
	public static final FieldBean USER_PART_TYPE = new FieldBean("任职", "USER_PART_TYPE");

	/**
	 * public 字段描述: 公安邮箱
	 */
	public static final FieldBean OFFICE_EMAIL = new FieldBean("公安邮箱", "OFFICE_EMAIL");

	/**
	 * 基础数据。客户端查询默认字段及返回顺序。
	 */
	public static final FieldBean[] ALL_FieldBeanS = new FieldBean[] { ID, NAME, CODE, SEX, ORG_ID, USER_STATUS,
			INDATE, TYPE, POLICE_ID, MOBILE_LONG, MOBILE_SHORT, FULL_NAME, USER_PART_TYPE, OFFICE_EMAIL };
	
	/**
	 * 返回的错误数据项，保存在返回用户的对象中
	 */
	public static final FieldBean ERROR_ITERM = new FieldBean("错误项", "ERROR_ITERM");
}
