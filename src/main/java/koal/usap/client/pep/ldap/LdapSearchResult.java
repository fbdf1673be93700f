package koal.usap.client.pep.ldap;

import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

/**
 * One page of a sorted VLV or simple paged search: the entries, the count and the context (or
 * cookie) to pass back for the next page.
 */
public class LdapSearchResult {

	private List<SearchResultEntry> entrys;

	private int vlvContentCount;

	private String vlvContextIDStr;

	public List<SearchResultEntry> getEntrys() {
		return entrys;
	}

	public void setEntrys(List<SearchResultEntry> entrys) {
		this.entrys = entrys;
	}

	public int getVlvContentCount() {
		return vlvContentCount;
	}

	public void setVlvContentCount(int vlvContentCount) {
		this.vlvContentCount = vlvContentCount;
	}

	public String getVlvContextIDStr() {
		return vlvContextIDStr;
	}

	public void setVlvContextIDStr(String vlvContextIDStr) {
		this.vlvContextIDStr = vlvContextIDStr;
	}
}
