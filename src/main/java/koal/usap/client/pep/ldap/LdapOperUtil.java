/*
 * Turns Java values into directory attribute strings and filter terms. Dates are written in the
 * yyyyMMddHHmmssZ form: fourteen digits followed by a zone offset such as +0800.
 */
package koal.usap.client.pep.ldap;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Filter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LdapOperUtil {
	/**
	 *  把Date转换成STS中的日期
	 */
	public static String formatDate(Object obj){
		if(obj == null){
			return null;
		}
		
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads; non-Date values pass through toString unchanged.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmssZ");
		if(obj instanceof Date){
			Date date = (Date)obj;
			return sdf.format(date);
		}else 
			return obj.toString();
	}
	
	public static Date parseDate(String obj){

		SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmssZ");
		try {
			return sdf.parse(obj);
		} catch (ParseException e) {
			// Text that does not parse yields null, not an exception.
			return null;
		}
	}
	
	public static void addAttr(List<Attribute> attrList,String attrName,Object val){
		if(val == null){
			return;
		}
		String strVal = null;
		if(val instanceof Date){
			strVal = formatDate(val);
		}else{
			strVal = "" +val;
		}
		
		// Null values and values that become empty strings add no attribute.
		if(strVal != null && !strVal.equals("")){
			attrList.add(new Attribute(attrName,strVal));
		}
	}
	
	
	public static String createFilter(Map<String,Object> dataResource,Map<String,String> ldapAttToName){
		StringBuffer filter = new StringBuffer();
        Set<String> ldapAttSet = ldapAttToName.keySet();
        // One term per map entry whose value is present in dataResource, in the key set's
        // iteration order; with no match the result is an empty string.
        for(String ldapAtt : ldapAttSet){
        	String name = ldapAttToName.get(ldapAtt);
        	Object resource =  dataResource.get(name);
        	if(resource != null){
        		if(resource instanceof Date){
        			
        			String cTime = formatDate(resource);
        			// Date values become a greater-or-equal term and all other values an equality
        			// term, escaped with Filter.encodeValue. Terms are joined with no outer (&...), so
        			// the caller must wrap them.
        			filter.append("(").append(ldapAtt).append(">=").append(cTime).append(")");
        		}else{
        			filter.append("(").append(ldapAtt).append("=").append(Filter.encodeValue(resource.toString())).append(")");
        		}
        	}
        }
        
        return filter.toString();
	}
}
