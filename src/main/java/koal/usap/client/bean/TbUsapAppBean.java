package koal.usap.client.bean;

/**
 * <p>
 * Title: 数据库表TB_USA_APP对应FIELD定义
 * </p>
 * <p>
 * Description: 此类是与数据库表TB_USA_APP对应CLASS定义,用于与数据库表域添加特效, 约束
 * </p>
 */
public class TbUsapAppBean {

	/**
	 * public 字段描述: 应用编码ID
	 */
	public static final FieldBean ID = new FieldBean("编号", "APP_ID");

	/**
	 * public字段描述: 应用代码
	 */
	public static final FieldBean CODE = new FieldBean("应用编码", "APP_CODE");

	/**
	 * public 字段描述: 应用名称
	 */
	public static final FieldBean NAME = new FieldBean("应用名称", "APP_NAME");

	/**
	 * public 字段描述: 用户名
	 */
	public static final FieldBean USERNAME = new FieldBean("用户名", "USERNAME");

	/**
	 * public 字段描述: 用户密码
	 */
	public static final FieldBean PASSWD = new FieldBean("口令", "PASSWD");

	/**
	 * 基础数据
	 */
	public static final FieldBean[] ALL_FieldBeanS = new FieldBean[] { ID, CODE, NAME, USERNAME, PASSWD };
	
}
