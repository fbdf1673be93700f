/*
 * Reads CA certificates, cross certificates, CRLs and st values from a certificate-center LDAP
 * directory, and returns certificate and CRL bytes as Base64 text. Each public query borrows a
 * pooled connection through the inherited getConnection and hands it back with releaseConn in a
 * finally block. The cross-certificate and cross-CRL queries also catch referral results and
 * follow the first referral URL, up to two hops, on separate connections that they close
 * themselves. Cross-CRL lookups go through searchPageByDate, which splits a query by modification
 * time whenever the server reports its size limit; getCertBase64 and getCrlToMap turn the returned
 * entries into strings.
 */
package koal.usap.client.pep.ldap.impl;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import koal.security.utils.Base64;
import koal.usap.client.pep.ldap.LdapOper;
import koal.usap.client.pep.util.TimeUtil;

/**
 * 证书中心ldap操作类
 */
public class JitPkiLdapOper extends LdapOper implements IPkiLdapOper {

	public JitPkiLdapOper(String poolName) {
		super(poolName);
	}

	/**
	 * Returns the Base64 of the caCertificate;binary value of the first entry whose trimmed
	 * jituserstatus is "5". For entries with statuses "3" then " 5 ", the second entry's
	 * certificate is returned. Gives null for a null list, an empty list, or when no entry
	 * matches.
	 */
	public String getCertBase64(List<SearchResultEntry> searchResultEntryList) {
		if (searchResultEntryList == null) {
			return null;
		}
		// 只取jituserstatus为5的证书
		for (SearchResultEntry searchResultEntry : searchResultEntryList) {
			
			Attribute certStatus = searchResultEntry.getAttribute("jituserstatus");
			String certStatusStr = certStatus.getValue();
			if (!"5".equalsIgnoreCase(certStatusStr.trim())) {
				continue;
			}
			Attribute caCertificateAtt = searchResultEntry
					.getAttribute("caCertificate;binary");
			byte[] certBytes = caCertificateAtt.getValueByteArray();
			return new String(Base64.encode(certBytes));
			
		}
		return null;
		
	}

	public String searchRootCert(String searchDN, String filter)
			throws Exception {
		LDAPConnection lc = null;
		try {
			lc = this.getConnection();
			// Asks for jituserstatus along with the certificate because getCertBase64 filters on
			// it.
			List<SearchResultEntry> searchResultEntryList = search(lc,
					searchDN, filter, "cn", "caCertificate;binary", "jituserstatus");
			return getCertBase64(searchResultEntryList);
		} catch (Exception e) {
			// Any failure, including one from the search, is rewrapped with a generic message, and
			// the connection still goes back to the pool in finally.
			throw new Exception("查询LDAP失败：", e);
		} finally {
			this.releaseConn(lc);
		}
	}
	
	/**
	 * 查询ca证书base64字符串
	 */
	public String searchCaCert(String searchDN, String filter)
			throws Exception {
		// Uses the same attributes and the same status filter as the root-certificate lookup.
		return this.searchRootCert(searchDN, filter);
	}

	public String searchCaRefCert(String searchDN, String filter)
			throws Exception {
		LDAPConnection lc = null;
		List<SearchResultEntry> searchResultEntryList = null;
		SearchRequest request = null;

		try {
			lc = this.getConnection();
			SearchScope scope = SearchScope.SUB;
			String[] attrs = new String[] { "cn",
					"caCertificate;binary", "jituserstatus" };
			// The request is built before searching so that the same request can be replayed on a
			// referral connection in the catch block.
			request = new SearchRequest(searchDN, scope, filter, attrs);
			searchResultEntryList = search(lc, searchDN, filter, attrs);
			if (searchResultEntryList == null) {
				return null;
			}
		} catch (Exception e) {
			// 如果是referral_error 那么看有没有能处理的
			if (e instanceof LDAPSearchException) {
				LDAPSearchException le = (LDAPSearchException) e;
				// Only a referral result is retried; any other search error, or any exception that
				// is not a search exception, is rewrapped and thrown.
				if (le.getResultCode().intValue() == ResultCode.REFERRAL_INT_VALUE) {
					String[] url = le.getReferralURLs();
					// Only the first referral URL is followed.
					LDAPURL lpUrl = new LDAPURL(url[0]);
					LDAPConnection lpRefConn = null;
					try {
						// getReferralConnection opens a new connection to the referred server;
						// that connection is closed in the inner finally, not returned to the
						// pool.
						lpRefConn = lc.getReferralConnection(lpUrl, lc);
						searchResultEntryList = lpRefConn.search(request)
								.getSearchEntries();
					} catch (Exception e2) {
						if (e2 instanceof LDAPSearchException) {
							LDAPSearchException le2 = (LDAPSearchException) e2;
							if (le2.getResultCode().intValue() == ResultCode.REFERRAL_INT_VALUE) {
								url = le2.getReferralURLs();
								LDAPURL lpUrl2 = new LDAPURL(url[0]);
								LDAPConnection lpRefConn2 = null;
								try {
									// Second hop: this connection is created from the first
									// referral connection's settings. A further referral is not
									// followed and surfaces as a failure.
									lpRefConn2=lc.getReferralConnection(lpUrl2,lpRefConn);
									searchResultEntryList = lpRefConn2.search(request).getSearchEntries();
								} catch (Exception e3) {
									throw new Exception("查询LDAP失败：", e3);
								}finally{
									if(lpRefConn2!=null){
										lpRefConn2.close();
									}
								}
							} else {
								throw new Exception("查询LDAP失败：", le2);
							}
						} else {
							throw new Exception("查询LDAP失败：", e2);
						}
					} finally {
						if (lpRefConn != null) {
							lpRefConn.close();
						}
					}
				} else {
					throw new Exception("查询LDAP失败：", le);
				}
			} else {
				throw new Exception("查询LDAP失败：", e);
			}
		} finally {
			this.releaseConn(lc);

		}
		
		// Runs after finally, so entries from the direct search or from either referral hop all go
		// through the status filter here.
		return getCertBase64(searchResultEntryList);
	}
	
	public Map<String, String> searchCrl(String searchDN, String filter)
			throws Exception {
		LDAPConnection lc = null;
		Map<String, String> crlMap = new HashMap<String, String>();
		try {
			lc = this.getConnection();
			List<SearchResultEntry> searchResultEntryList = search(lc,
					searchDN, filter, "cn", "certificateRevocationList;binary");
			if (searchResultEntryList == null) {
				// A null list from the inherited search yields null rather than an empty map.
				return null;
			}
			crlMap = getCrlToMap(searchResultEntryList);
		} catch (Exception e) {
			throw new Exception("查询LDAP失败：", e);
		} finally {
			releaseConn(lc);
		}
		return crlMap;
	}

	public Map<String, String> searchRefCrl(String searchDN, String filter)
			throws Exception {

		LDAPConnection lc = null;
		Map<String, String> crlMap = new HashMap<String, String>();
		// Built outside the try so the referral branch can reuse it; its filter is later rewritten
		// by searchPageByDate.
		SearchRequest request = new SearchRequest(searchDN, SearchScope.SUB,
				filter, new String[] { "cn", "certificateRevocationList;binary" });
		try {

			lc = this.getConnection();
			// Searches lc directly rather than through the inherited search, so a referral arrives
			// as an LDAPSearchException and is handled below.
			SearchResult result = lc.search(request);
			List<SearchResultEntry> searchResultEntryList = result
					.getSearchEntries();
			crlMap = getCrlToMap(searchResultEntryList);

		} catch (Exception e) {
			if (e instanceof LDAPSearchException) {
				LDAPSearchException le = (LDAPSearchException) e;
				if (le.getResultCode().intValue() == ResultCode.REFERRAL_INT_VALUE) {
					String[] url = le.getReferralURLs();
					LDAPURL lpUrl = new LDAPURL(url[0]);

					LDAPConnection lpRefConn = null;
					try {
						lpRefConn = lc.getReferralConnection(lpUrl, lc);
						// Shared accumulator: searchPageByDate appends each successful slice, so
						// entries gathered before a nested referral are kept and the second hop
						// adds to them.
						List<SearchResultEntry> allResultEntryList = new ArrayList<SearchResultEntry>();
						try {
							// Passes the caller's original filter as the base, because each call
							// replaces request's own filter with a date-bounded one. Null dates
							// mean the full time range.
							this.searchPageByDate(allResultEntryList,
									lpRefConn, request, filter, null, null);
						} catch (Exception e3) {
							if (e3 instanceof LDAPSearchException) {
								LDAPSearchException le3 = (LDAPSearchException) e3;
								if (le3.getResultCode().intValue() == ResultCode.REFERRAL_INT_VALUE) {
									url = le3.getReferralURLs();
									LDAPURL lpUrl3 = new LDAPURL(url[0]);
									// 找到上一层ldap服务器
									LDAPConnection lpRefConn3 = null;
									try {
										// The second hop is opened from the first referral
										// connection, not from lc.
										lpRefConn3 = lpRefConn
												.getReferralConnection(lpUrl3,
														lpRefConn);
										this.searchPageByDate(allResultEntryList,
												lpRefConn3, request, filter,
												null, null);
									} catch (Exception e2) {
										throw new Exception("查询LDAP失败："
												+ e2.getMessage(), e2);
									} finally {
										if (lpRefConn3 != null) {
											lpRefConn3.close();
										}
									}
								} else {
									throw new Exception("查询LDAP失败：" + e3.getMessage(),
											e3);
								}
							} else {
								throw new Exception("查询LDAP失败：" + e3.getMessage(),
										e3);
							}
						} finally {
							if (lpRefConn != null) {
								lpRefConn.close();
							}
							

						}
						// Converts everything gathered from both hops; when a cn repeats, the last
						// entry wins.
						crlMap = getCrlToMap(allResultEntryList);
					} catch (Exception e2) {
						throw new Exception("查询LDAP失败：" + e2.getMessage(), e2);
					}finally {
						if (lpRefConn != null) {
							lpRefConn.close();
						}
					}

				} else {
					throw new Exception("查询LDAP失败：", le);
				}
			} else {
				throw new Exception("查询LDAP失败：" + e.getMessage(), e);
			}
		} finally {
			releaseConn(lc);
		}
		return crlMap;
	}

	/**
	 * Appends matches to allResultEntryList and rewrites request's filter on every call. For a
	 * base of (cn=x) it sends "(&(cn=x)" plus the TimeUtil date filter plus ")". On a size-limit
	 * error the range is split at TimeUtil.getMidData, and each half is queried recursively, lower
	 * half first.
	 */
	public void searchPageByDate(List<SearchResultEntry> allResultEntryList,
			LDAPConnection lpRefConn, SearchRequest request, String baseFilter,
			Date startDate, Date endDate) throws Exception {
		if (allResultEntryList == null) {
			allResultEntryList = new ArrayList<SearchResultEntry>();
		}
		// Null bounds widen to TimeUtil.MinDate and MaxDate so the first call covers every
		// modification time.
		if (startDate == null) {
			startDate = TimeUtil.MinDate;
		}

		if (endDate == null) {
			endDate = TimeUtil.MaxDate;
		}
		String dateFilter = TimeUtil.createFilterByModifyTime(startDate, endDate);
		String filter = "(&" + baseFilter + dateFilter + ")";
		request.setFilter(filter);
		try {

			List<SearchResultEntry> searchResultEntryList = lpRefConn.search(
					request).getSearchEntries();
			if (searchResultEntryList != null && searchResultEntryList.size() > 0) {
				allResultEntryList.addAll(searchResultEntryList);
			}

		} catch (LDAPSearchException e) {
			// Only a size-limit error, detected by its message text, triggers splitting. Other
			// search errors, referrals included, propagate so the caller can handle them.
			if (e.toString().indexOf("size limit exceeded") <= -1) {
				throw e;
			}
			// 超出条数限制时按修改时间二分后分别查询
			Date middleDate = TimeUtil.getMidData(startDate, endDate);

			searchPageByDate(allResultEntryList, lpRefConn, request, baseFilter,
					startDate, middleDate);
			searchPageByDate(allResultEntryList, lpRefConn, request, baseFilter,
					middleDate, endDate);

		}

	}
	
	/**
	 * Maps each entry's cn to the Base64 of its certificateRevocationList;binary value. Every
	 * entry must carry both attributes; an empty list gives an empty map, and a repeated cn keeps
	 * the later entry.
	 */
	private Map<String, String> getCrlToMap(
			List<SearchResultEntry> searchResultEntryList) {
		Map<String, String> crlMap = new HashMap<String, String>();
		for (SearchResultEntry searchResultEntry : searchResultEntryList) {
			Attribute crlAtt = searchResultEntry
					.getAttribute("certificateRevocationList;binary");
			byte[] crlBytes = crlAtt.getValueByteArray();
			Attribute cnAtt = searchResultEntry.getAttribute("cn");
			String cn = cnAtt.getValue();
			crlMap.put(cn, new String(Base64.encode(crlBytes)));
		}
		return crlMap;
	}

	/**
	 * Collects the first st value of each entry found by a subtree search; a null search result
	 * gives an empty list.
	 */
	public List<String> searchRefSts(String searchDn, String filter)
			throws Exception {

		List<String> refSts = new ArrayList<String>();
		String[] attrs = new String[] { "st" };
		LDAPConnection lc = null;
		try {
			lc = getConnection();
			List<SearchResultEntry> refEntrys = search(lc, searchDn,
					SearchScope.SUB, filter, attrs);
			if (refEntrys != null) {
				for (SearchResultEntry refEntry : refEntrys) {
					Attribute stAtt = refEntry
							.getAttribute("st");
					String st = stAtt.getValue();
					refSts.add(st);
				}
			}
		} finally {
			// No catch here: search errors reach the caller unwrapped, and the connection is still
			// released.
			releaseConn(lc);
		}
		return refSts;
	}

}
