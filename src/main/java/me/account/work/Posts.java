/*
 * Wraps a set of backend endpoints as blocking calls that each build a list of form fields, POST
 * them URL-encoded in UTF-8 to baseUrl plus a fixed path, and return the response body as a string
 * only on status 200, otherwise null. Every POST passes its response to SaveCookies, which merges
 * Set-Cookie pairs into one static map shared by all instances. getCookies turns that map back
 * into a header value, which Getl sends on plain GET requests, so Getl only carries cookies from
 * POSTs made earlier in the same process. Getls does the same GET but takes its Cookie header from
 * DFILE's load of "cookie.txt".
 */
package me.account.work;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Posts {
	/**
	 * Static, so one map serves every Posts instance. Keys are whatever SaveCookies parses from
	 * Set-Cookie headers, including attribute segments such as Path or HttpOnly, and later headers
	 * overwrite earlier values for the same key. The POST methods never read this map; only
	 * getCookies and Getl do.
	 */
	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();
	private String baseUrl = System.getProperty("backend.url", "https://backend.example");

	/**
	 * Sends phone, password and five profile values to /UpdateUser. Like the other POST methods,
	 * it returns the raw body on status 200 and null on any other status or failure, so callers
	 * cannot tell a rejected update from a network error.
	 */
	public String persons(String phone, String pass, String idea, String school, String department, String date) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		// The HttpPost is built before the try, so a malformed baseUrl throws
		// IllegalArgumentException out of the method instead of being logged and turned into null.
		HttpPost httpPost = new HttpPost(baseUrl + "/UpdateUser");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("user_idea", idea));
		ps.add(new BasicNameValuePair("user_school", school));
		ps.add(new BasicNameValuePair("user_department", department));
		ps.add(new BasicNameValuePair("user_attendanceDate", date));
		String strResult = null;
		try {
			// Encodes each name and value as UTF-8 form data, e.g. a value "a b" becomes "a+b" and
			// non-ASCII characters become percent-encoded bytes. An UnsupportedEncodingException
			// here is an IOException and lands in the outer catch.
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			// A new client per call means no connection reuse and no cookie store carried between
			// calls. Cookies survive only through the static map that SaveCookies fills.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				// Runs before the status check, so cookies sent with error responses are stored as
				// well.
				SaveCookies(response);
				// Only exactly 200 yields a body. Any other code, e.g. 201 or 404, leaves
				// strResult null and the entity is not read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// EntityUtils.toString decodes with the charset named in the response
					// Content-Type, or ISO-8859-1 when none is given.
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				// Each failure is written twice, at error and verbose level, under the tag
				// "Browse".
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Registers an account at /RegisterUser. Both password entries are sent unchanged as
	 * user_passwd and passwd2; nothing here compares them.
	 */
	public String zhuce(String phone, String pass1, String pass2) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/RegisterUser");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass1));
		ps.add(new BasicNameValuePair("passwd2", pass2));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Asks /ViewAccountsByMonth for the bills matching date. The field names and endpoint are the
	 * same as in getMACT, so both methods return the same result for the same arguments.
	 */
	public String LookACT(String phone, String pass, String date) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/ViewAccountsByMonth");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("userBill_date", date));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Edits one bill at /UpdateAccounts. bid goes out as userBill_userBillId to pick the bill, and
	 * sort, category and sum replace its values. All values travel as strings, so any number
	 * format checks are up to the caller or the server.
	 */
	public String UpdateACT(String phone, String pass, String bid, String sort, String category, String sum) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UpdateAccounts");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("userBill_userBillId", bid));
		ps.add(new BasicNameValuePair("userBill_sort", sort));
		ps.add(new BasicNameValuePair("userBill_category", category));
		ps.add(new BasicNameValuePair("userBill_sum", sum));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Adds a bill at /KeepAccounts. Unlike UpdateACT it sends no bill id and instead sends
	 * userBill_date from dates.
	 */
	public String InsertACT(String phone, String pass, String sort, String category, String sum, String dates) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/KeepAccounts");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("userBill_sort", sort));
		ps.add(new BasicNameValuePair("userBill_category", category));
		ps.add(new BasicNameValuePair("userBill_sum", sum));
		ps.add(new BasicNameValuePair("userBill_date", dates));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Posts the same three fields to the same endpoint as LookACT.
	 */
	public String getMACT(String phone, String pass, String dates) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/ViewAccountsByMonth");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("userBill_date", dates));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Posts comment text con for business bsid to /UserSendUserComment, with the account phone and
	 * password.
	 */
	public String Comment(String phone, String pass1, String con, String bsid) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserSendUserComment");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass1));
		ps.add(new BasicNameValuePair("userComment_content", con));
		ps.add(new BasicNameValuePair("userComment_businessId", bsid));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Fetches one page of comments for a business from /UserViewUserComments. No credentials are
	 * sent, and the page is passed through as the string indexPage.
	 */
	public String getComments(String page, String bsid) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewUserComments");
		ps.add(new BasicNameValuePair("indexPage", page));
		ps.add(new BasicNameValuePair("businessId", bsid));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Asks /UserSendMessageCode to send a code to phone. The field is named phoneNum here, not
	 * user_phoneNum as in the other calls.
	 */
	public String sendSms(String phone) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserSendMessageCode");
		ps.add(new BasicNameValuePair("phoneNum", phone));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Posts the phone and password to /LoginUser. Any cookies set by the reply are stored in the
	 * shared map through SaveCookies, which is how a later Getl call can send them.
	 */
	public String Login(String phone, String pass1) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/LoginUser");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass1));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Lists businesses from /UserViewBusiness for one page. This overload sends no school field at
	 * all rather than an empty one.
	 */
	public String Shoper(String page) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewBusiness");
		ps.add(new BasicNameValuePair("indexPage", page));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Same endpoint as the one-argument Shoper, with a school field added to the form.
	 */
	public String Shoper(String page, String school) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewBusiness");
		ps.add(new BasicNameValuePair("indexPage", page));
		ps.add(new BasicNameValuePair("school", school));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Fetches one business from /UserViewOneBusiness by businessId. It differs from shopDetails
	 * only in letter case, which takes a commodity id instead.
	 */
	public String ShopDetails(String id) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewOneBusiness");
		ps.add(new BasicNameValuePair("businessId", id));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Lists the commodities of one business from /UserViewBusinessCommodityByBusinessId. id is
	 * sent as businessCommodity_businessId.
	 */
	public String comShops(String id) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewBusinessCommodityByBusinessId");
		ps.add(new BasicNameValuePair("businessCommodity_businessId", id));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Lists coupons from /UserViewBusinessCoupon for one page. type is sent under the field name
	 * category.
	 */
	public String QuanS(String page, String type) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewBusinessCoupon");
		ps.add(new BasicNameValuePair("indexPage", page));
		ps.add(new BasicNameValuePair("category", type));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Lists one page of the coupons held by the account from /UserViewUserCoupon, sending phone
	 * and password along with indexPage.
	 */
	public String MyQuan(String phone, String pass, String page) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewUserCoupon");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("indexPage", page));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Claims a coupon at /UserGetBusinessCoupon. code is sent as businessCouponId, so it must be
	 * that id.
	 */
	public String getCoupon(String phone, String pass, String code) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserGetBusinessCoupon");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("businessCouponId", code));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Lists all commodities for a school from /UserViewAllBusinessCommodity. getTPShops posts to a
	 * different endpoint and adds a type filter.
	 */
	public String getShops(String page, String school) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewAllBusinessCommodity");
		ps.add(new BasicNameValuePair("indexPage", page));
		ps.add(new BasicNameValuePair("businessCommodity_school", school));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Like getShops but posts to /UserViewBusinessCommodity and adds type as
	 * businessCommodity_permissionType.
	 */
	public String getTPShops(String page, String school, String type) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewBusinessCommodity");
		ps.add(new BasicNameValuePair("indexPage", page));
		ps.add(new BasicNameValuePair("businessCommodity_school", school));
		ps.add(new BasicNameValuePair("businessCommodity_permissionType", type));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Fetches one commodity by id from /UserViewOneBusinessCommodity. Note the case difference
	 * from ShopDetails.
	 */
	public String shopDetails(String pid) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewOneBusinessCommodity");
		ps.add(new BasicNameValuePair("businessCommodity_businessCommodityId", pid));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Places an order at /SendUserOrder with nine fields. phone and pass are the account
	 * credentials, while phones is the delivery contact number sent as userOrder_contactPhone. sum
	 * is the quantity, sent as userOrder_num, and pid picks the commodity.
	 */
	public String mkOrder(String phone, String pass, String pid, String sum, String name, String phones, String location, String school, String dormitory) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/SendUserOrder");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("userOrder_businessCommodityId", pid));
		ps.add(new BasicNameValuePair("userOrder_num", sum));
		ps.add(new BasicNameValuePair("userOrder_consignee", name));
		ps.add(new BasicNameValuePair("userOrder_contactPhone", phones));
		ps.add(new BasicNameValuePair("userOrder_location", location));
		ps.add(new BasicNameValuePair("userOrder_school", school));
		ps.add(new BasicNameValuePair("userOrder_dormitory", dormitory));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Lists one page of the account's orders from /UserViewUserOrder.
	 */
	public String lookOrder(String phone, String pass, String page) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/UserViewUserOrder");
		ps.add(new BasicNameValuePair("user_phoneNum", phone));
		ps.add(new BasicNameValuePair("user_passwd", pass));
		ps.add(new BasicNameValuePair("indexPage", page));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Asks /GetUserMessageNum for a count for a business, sending bussid as
	 * userComment_businessId. The body is returned as is; nothing here parses it as a number.
	 */
	public String getCommentNum(String bussid) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(baseUrl + "/GetUserMessageNum");
		ps.add(new BasicNameValuePair("userComment_businessId", bussid));
		String strResult = null;
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "utf-8");
			httpPost.setEntity(httpentity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				SaveCookies(response);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(response.getEntity());
				}
			} catch (ClientProtocolException e) {
				Log.e("Browse", e.toString());
				Log.v("Browse", e.toString());
			}
		} catch (IOException e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		} catch (Exception e) {
			Log.e("Browse", e.toString());
			Log.v("Browse", e.toString());
		}
		return strResult;
	}

	/**
	 * Turns the shared map into a Cookie header value by writing "key=value;" for each entry, with
	 * no spaces and a trailing semicolon. For example, the entries sid=abc and Path=/ give
	 * "sid=abc;Path=/;" or the reverse, because HashMap iteration order is not defined. An empty
	 * map gives "".
	 */
	public static String getCookies() {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = CookieContiner.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			sb.append(key);
			sb.append("=");
			sb.append(val);
			sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Splits each Set-Cookie header on ";" and each segment on "=", then trims and stores the
	 * pair. For example, "sid=abc; Path=/; HttpOnly" stores sid→abc, Path→/ and HttpOnly→"".
	 */
	public static void SaveCookies(HttpResponse httpResponse) {
		Header[] hs = httpResponse.getHeaders("Set-Cookie");
		if (hs != null) {
			for (int i = 0; i < hs.length; i++) {
				String[] cookievalues = hs[i].getValue().split(";");
				for (int j = 0; j < cookievalues.length; j++) {
					// split("=") keeps only the text between the first and second "=", so "t=a=b"
					// stores t→a. A segment with no "=" stores an empty value.
					String[] keyPair = cookievalues[j].split("=");
					String key = keyPair[0].trim();
					String val = "";
					if (keyPair.length > 1) {
						val = keyPair[1].trim();
					}
					// put replaces any earlier value for the key, so the newest header wins. A
					// blank segment such as " " trims to the key "".
					CookieContiner.put(key, val);
				}
			}
		}
	}

	/**
	 * Performs a GET on http with the saved cookies and returns the body. It returns "" rather
	 * than null on failure, including the IOException that an HTTP connection throws from
	 * getInputStream on error statuses.
	 */
	public String Getl(String http) {
		String cookie = getCookies();
		String xml = "";
		try {
			URL ur = new URL(http);
			URLConnection conn = ur.openConnection();
			// The header value comes from getCookies, so it holds only cookies that earlier POSTs
			// in this process stored.
			conn.setRequestProperty("Cookie", cookie);
			// InputStreamReader without a charset decodes with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer("");
			String s = "";
			// readLine strips line terminators and the loop appends lines with no separator, so
			// "a\nb" comes back as "ab".
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			// xml is set only after the whole stream is read, so a failure partway through still
			// returns "".
			xml = sb.toString();
		} catch (Exception e) {
			Log.v("Browse", e.toString());
		}
		return xml;
	}

	/**
	 * Same GET and line joining as Getl, but the Cookie header comes from DFILE's load of
	 * "cookie.txt" instead of the shared map. It likewise returns "" on any failure.
	 */
	public String Getls(String http) {
		DFILE file = new DFILE();
		String cookie = file.load("cookie.txt");
		String xml = "";
		try {
			URL ur = new URL(http);
			URLConnection conn = ur.openConnection();
			conn.setRequestProperty("Cookie", cookie);
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer("");
			String s = "";
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			xml = sb.toString();
		} catch (Exception e) {
			Log.v("Browse", e.toString());
		}
		return xml;
	}

}
