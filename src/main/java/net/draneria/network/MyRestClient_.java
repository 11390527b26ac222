/*
 * Turns each client call into one HTTP request against rootUrl and returns the response body
 * decoded into the requested model type. Each call appends its action as an "&a=" query parameter
 * and fills {name} placeholders from a map built for that call. All calls share one RestTemplate,
 * whose converters and interceptor are set once in the instance initializer. When a request fails
 * with RestClientException, the exception reaches the caller unless a RestErrorHandler has been
 * set; in that case the handler is told and the method returns null. Headers stored through
 * setHeader supply the Content-Type of the multipart posts.
 */
package net.draneria.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.draneria.model.ActivityReply;
import net.draneria.model.DataWrapper;
import net.draneria.model.SubmitResult;
import net.draneria.model.UpgradeInfo;
import net.draneria.model.activity.ActivityInfoWrapper;
import net.draneria.model.activity.detail.ActivityDetailWrapper;
import net.draneria.model.activity.filter.ActFilters;
import net.draneria.model.billboard.BillboardWrapper;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.PushClient;
import net.draneria.model.findfriend.FindFriend;
import net.draneria.model.help.HelpTopicsWrapper;
import net.draneria.model.help.Result;
import net.draneria.model.help.huifu.HuifuWrapper;
import net.draneria.model.help.reply.HelpReplysWrapper;
import net.draneria.model.login.FindPassPost;
import net.draneria.model.login.LoginPost;
import net.draneria.model.member.Member;
import net.draneria.model.member.MemberWrapper;
import net.draneria.model.member.MembersWrapper;
import net.draneria.model.member.PushClientWrapper;
import net.draneria.model.member.SearchWords;
import net.draneria.model.member.detail.MemberDetailWrapper;
import net.draneria.model.pair.PairData;
import net.draneria.model.sysmsg.SysMsgWrapper;
import net.draneria.model.throwball.ThrowMatcher;
import net.draneria.network.net.draneria.model.DataWrapper_ActFilters;
import net.draneria.network.net.draneria.model.DataWrapper_ChatMsgEntity;
import net.draneria.network.net.draneria.model.DataWrapper_List_ActivityReply;
import net.draneria.network.net.draneria.model.DataWrapper_List_ChatMsgEntity;
import net.draneria.network.net.draneria.model.DataWrapper_List_FindFriend;
import net.draneria.network.net.draneria.model.DataWrapper_List_Result;
import net.draneria.network.net.draneria.model.DataWrapper_Result;
import net.draneria.network.net.draneria.model.DataWrapper_String;
import net.draneria.network.net.draneria.model.DataWrapper_UpgradeInfo;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Holds the settings every request reads (template, root URL, headers, error handler) as plain
 * mutable fields, so a change made through a setter affects every later call on the same instance.
 */
public final class MyRestClient_ implements MyRestClient {
    /**
     * Single template shared by every endpoint method; the initializer below runs before the
     * constructor body, so the template is configured before any call can use it.
     */
    private RestTemplate restTemplate = new RestTemplate();
    // register the app's converters and the basic-auth interceptor on the template
    {
    	// Appended after the template's default converters; Spring consults converters in list
    	// order, so a default that accepts a type is chosen before this one.
    	restTemplate.getMessageConverters().add(new net.draneria.network.MyMessageConverter());
    	// Needed for the MultiValueMap bodies in sendImg, publishDraneRiaTopic, publishHelpTopic
    	// and saveProfile, which Spring writes as form or multipart data through this converter.
    	restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        
        // A fresh mutable ArrayList is installed first so that the add on the next line has a list
        // it can append to.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }
    /**
     * Cookie values keyed by name; setting the same name again overwrites the earlier value, and
     * getCookie returns null for a name never set.
     */
    private HashMap<String, String> availableCookies = new HashMap<String, String>();
    /**
     * Header values keyed by name; the "Content-Type" entry is the one the multipart posts copy
     * into their request headers.
     */
    private HashMap<String, String> availableHeaders = new HashMap<String, String>();
    /**
     * Already carries a query string, which is why every endpoint suffix starts with "&" rather
     * than "?"; for example logout requests rootUrl followed by "&a=logout".
     */
    private String rootUrl = "https://192.168.1.101:8081/?m=mobile";
    /**
     * Holds whichever of setHttpBasicAuth or setAuthentication ran last; each one replaces the
     * value the other stored.
     */
    private HttpAuthentication authentication;
    /**
     * Null until setRestErrorHandler is called, so by default every RestClientException propagates
     * to the caller.
     */
    private RestErrorHandler restErrorHandler;

    public MyRestClient_() {
        super();
    }

    @Override
    public RestTemplate getRestTemplate() {
        // Returns the live template, so converters or interceptors added by the caller apply to
        // every later request.
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Replaces the whole template, so the converters and interceptor added in the initializer
        // are not carried over; a replacement must be configured by the caller if those are still
        // needed.
        this.restTemplate = restTemplate;
    }

    @Override
    public String getRootUrl() {
        // Returns the base URL onto which each method concatenates its "&a=" action suffix.
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // The new value must already contain a query string, because every method appends "&a=..."
        // directly; a root without "?" would fold the action into the path instead of the query.
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHttpBasicAuth(String username, String password) {
        // Builds a new HttpBasicAuthentication from the two strings and overwrites any
        // authentication stored earlier.
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    @Override
    public void setAuthentication(HttpAuthentication authentication) {
        // Stores the given object as is, replacing any basic credentials set before; passing null
        // clears the stored value.
        this.authentication = authentication;
    }

    @Override
    public String getCookie(String cookieName) {
        // Plain map lookup; returns null when the name was never set.
        return availableCookies.get(cookieName);
    }

    @Override
    public String getHeader(String headerName) {
        // Plain map lookup; returns null when the header was never stored.
        return availableHeaders.get(headerName);
    }

    @Override
    public void setCookie(String cookieName, String cookieValue) {
        // Overwrites an existing value for the same name; HashMap also accepts a null value here.
        availableCookies.put(cookieName, cookieValue);
    }

    @Override
    public void setHeader(String headerName, String headerValue) {
        // Callers of the multipart posts should first store a value such as "multipart/form-data"
        // under "Content-Type", because those posts read it back from this map.
        availableHeaders.put(headerName, headerValue);
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Passing null restores the default, where failures are rethrown to the caller instead of
        // being turned into a null return.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public HelpTopicsWrapper queryHelpTopics(int page, String type) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        try {
            // GET with a null entity sends no body and no extra headers; the Class argument tells
            // the converters which model type to build from the response.
            ResponseEntity<HelpTopicsWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryHelpTopics&page={page}&limit=10&type={type}"), HttpMethod.GET, null, HelpTopicsWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            // With no handler set, the same exception is rethrown unchanged, so callers see the
            // original HTTP or I/O failure.
            if (restErrorHandler == null) {
                throw e;
            }
            // Once a handler is set it takes the failure and the method returns null, which the
            // caller cannot tell apart from an empty response body.
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MembersWrapper queryBillboardUsers(String actId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<MembersWrapper> response = restTemplate.exchange(rootUrl.concat("&a=billboardUsers&aid={actId}"), HttpMethod.GET, null, MembersWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<ChatMsgEntity>> queryChatMsgs() {
        try {
            // The concrete class DataWrapper_List_ChatMsgEntity is passed because a Class literal
            // cannot carry the List element type; it is assignable to the declared
            // DataWrapper<List<ChatMsgEntity>> return type.
            ResponseEntity<DataWrapper_List_ChatMsgEntity> response = restTemplate.exchange(rootUrl.concat("&a=queryChatMsg"), HttpMethod.GET, null, DataWrapper_List_ChatMsgEntity.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<String> queryFindFriendMatchNum() {
        try {
            ResponseEntity<DataWrapper_String> response = restTemplate.exchange(rootUrl.concat("&a=queryFindFriendMatchNum&"), HttpMethod.GET, null, DataWrapper_String.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<FindFriend>> queryFindFriends(int flag) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("flag", flag);
        try {
            ResponseEntity<DataWrapper_List_FindFriend> response = restTemplate.exchange(rootUrl.concat("&a=queryFindFriends&flag={flag}"), HttpMethod.GET, null, DataWrapper_List_FindFriend.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public ActivityInfoWrapper querySelfOldAct() {
        try {
            ResponseEntity<ActivityInfoWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryUserActs&stateid=3"), HttpMethod.GET, null, ActivityInfoWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult unjoinAct(String actId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=unjoinAct&aid={actId}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult confirmAddFriend(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=confirmAddFriend&uid={uid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MemberDetailWrapper getMemberDetail(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<MemberDetailWrapper> response = restTemplate.exchange(rootUrl.concat("&a=memberDetail&uid={uid}"), HttpMethod.GET, null, MemberDetailWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public HelpReplysWrapper queryHelpReplys(Long topicId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("topicId", topicId);
        try {
            ResponseEntity<HelpReplysWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryHelpReplys&mid={topicId}"), HttpMethod.GET, null, HelpReplysWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<Result> queryHelpTopic(Long mid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("mid", mid);
        try {
            ResponseEntity<DataWrapper_Result> response = restTemplate.exchange(rootUrl.concat("&a=queryHelpTopic&mid={mid}"), HttpMethod.GET, null, DataWrapper_Result.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<ActivityReply>> queryActReply(String actId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<DataWrapper_List_ActivityReply> response = restTemplate.exchange(rootUrl.concat("&a=queryActReply&aid={actId}"), HttpMethod.GET, null, DataWrapper_List_ActivityReply.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<ActFilters> queryActFilters() {
        try {
            ResponseEntity<DataWrapper_ActFilters> response = restTemplate.exchange(rootUrl.concat("&a=queryActFilters"), HttpMethod.GET, null, DataWrapper_ActFilters.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<String> getChatToken() {
        try {
            ResponseEntity<DataWrapper_String> response = restTemplate.exchange(rootUrl.concat("&a=getChatToken"), HttpMethod.GET, null, DataWrapper_String.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SysMsgWrapper querySysMsg(String lastTime, int versionCode, String deviceStr) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("deviceStr", deviceStr);
        urlVariables.put("lastTime", lastTime);
        urlVariables.put("versionCode", versionCode);
        try {
            ResponseEntity<SysMsgWrapper> response = restTemplate.exchange(rootUrl.concat("&a=querySysMsg&lastTime={lastTime}&device=android&version={versionCode}&deviceStr={deviceStr}"), HttpMethod.GET, null, SysMsgWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public ActivityInfoWrapper queryUserOldAct(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<ActivityInfoWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryUserActs&stateid=3&uid={uid}"), HttpMethod.GET, null, ActivityInfoWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MembersWrapper queryBlackList() {
        try {
            ResponseEntity<MembersWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryBlackList"), HttpMethod.GET, null, MembersWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult startFindFriend(String ffid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("ffid", ffid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=startFindFriend&ffid={ffid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult stopFindFriend(String ffid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("ffid", ffid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=stopFindFriend&ffid={ffid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<net.draneria.model.member.Result>> queryFindFriendsDetail(String ffid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("ffid", ffid);
        try {
            ResponseEntity<DataWrapper_List_Result> response = restTemplate.exchange(rootUrl.concat("&a=queryFindFriendDetail&ffid={ffid}"), HttpMethod.GET, null, DataWrapper_List_Result.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult queryDraneRiaSign() {
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=queryDraneRiaSign"), HttpMethod.GET, null, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult readSysMsg(Long smid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("smid", smid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=readSysMsg&smid={smid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public ActivityInfoWrapper querySelfNewAct() {
        try {
            ResponseEntity<ActivityInfoWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryUserActs&stateid=1"), HttpMethod.GET, null, ActivityInfoWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult inviteApp(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=inviteApp&uid={uid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public HelpTopicsWrapper draneRiaImage() {
        try {
            ResponseEntity<HelpTopicsWrapper> response = restTemplate.exchange(rootUrl.concat("&a=draneRiaImage"), HttpMethod.GET, null, HelpTopicsWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<net.draneria.model.member.Result>> getNewUsers(Long smid, Long smtid, String startTime, String endTime) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("startTime", startTime);
        urlVariables.put("smtid", smtid);
        urlVariables.put("endTime", endTime);
        urlVariables.put("smid", smid);
        try {
            ResponseEntity<DataWrapper_List_Result> response = restTemplate.exchange(rootUrl.concat("&a=querySysMsgDetail&smid={smid}&smtid={smtid}&startTime={startTime}&endTime={endTime}"), HttpMethod.GET, null, DataWrapper_List_Result.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<UpgradeInfo> upgradeCheck(int versionCode) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("versionCode", versionCode);
        try {
            ResponseEntity<DataWrapper_UpgradeInfo> response = restTemplate.exchange(rootUrl.concat("&a=upgradeCheck&versionCode={versionCode}"), HttpMethod.GET, null, DataWrapper_UpgradeInfo.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult deleteDraneRiaHelp(String mhid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("mhid", mhid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=deleteDraneRiaHelp&mhid={mhid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult confirmLookPicture(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=confirmLookPicture&uid={uid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult cancelBlack(Long bid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("bid", bid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=cancelBlack&uid={bid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<net.draneria.model.member.Result>> getMyFriends() {
        try {
            ResponseEntity<DataWrapper_List_Result> response = restTemplate.exchange(rootUrl.concat("&a=myFriends"), HttpMethod.GET, null, DataWrapper_List_Result.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public ActivityInfoWrapper queryAct(String tm, String tp, String sp) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("tm", tm);
        urlVariables.put("sp", sp);
        urlVariables.put("tp", tp);
        try {
            ResponseEntity<ActivityInfoWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryAct&tp={tp}&tm={tm}&sp={sp}"), HttpMethod.GET, null, ActivityInfoWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult makeBlack(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=makeBlack&uid={uid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult logout() {
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=logout"), HttpMethod.GET, null, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult readOneFriend(String ffid, String uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        urlVariables.put("ffid", ffid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=readOneFriend&ffid={ffid}&uid={uid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MemberWrapper queryMyself() {
        try {
            ResponseEntity<MemberWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryMyself"), HttpMethod.GET, null, MemberWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public BillboardWrapper queryBillboard(int page, String type) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("page", page);
        urlVariables.put("type", type);
        try {
            ResponseEntity<BillboardWrapper> response = restTemplate.exchange(rootUrl.concat("&a=billboard&page={page}&limit=3&tp={type}"), HttpMethod.GET, null, BillboardWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public PushClientWrapper queryPushClient(Long userId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("userId", userId);
        try {
            ResponseEntity<PushClientWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryPushUserClient&uid={userId}"), HttpMethod.GET, null, PushClientWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult testsign() {
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=testsign"), HttpMethod.GET, null, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public ActivityInfoWrapper queryUserNewAct(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<ActivityInfoWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryUserActs&stateid=1&uid={uid}"), HttpMethod.GET, null, ActivityInfoWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult grabThrowScore(Long smid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("smid", smid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=grabThrowScore&smid={smid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult deleteDraneRia(String mid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("mid", mid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=deleteJiaoYing&mid={mid}"), HttpMethod.GET, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<List<net.draneria.model.member.Result>> queryActJoinUsers(String actId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<DataWrapper_List_Result> response = restTemplate.exchange(rootUrl.concat("&a=queryActJoinUsers&aid={actId}"), HttpMethod.GET, null, DataWrapper_List_Result.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public ActivityDetailWrapper queryActDetailAll(String actId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<ActivityDetailWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryActDetailAll&actId={actId}"), HttpMethod.GET, null, ActivityDetailWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult testimage() {
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=testimage"), HttpMethod.GET, null, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public HelpTopicsWrapper queryDraneRiaTopics(int page) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("page", page);
        try {
            ResponseEntity<HelpTopicsWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryDraneRiaTopics&page={page}&limit=10"), HttpMethod.GET, null, HelpTopicsWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult forwardMsg(String pushChannelId, int deviceType, ChatMsgEntity chatMsgEntity) {
        HttpEntity<ChatMsgEntity> requestEntity = new HttpEntity<ChatMsgEntity>(chatMsgEntity);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pushChannelId", pushChannelId);
        urlVariables.put("deviceType", deviceType);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=forwardMsg&pushChannelId={pushChannelId}&deviceType={deviceType}"), HttpMethod.POST, requestEntity, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult addFriend(Long uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=addFriend&uid={uid}"), HttpMethod.POST, null, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult addPushClient(PushClient pushClient) {
        HttpEntity<PushClient> requestEntity = new HttpEntity<PushClient>(pushClient);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=addPushClient"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult throwBall(ThrowMatcher searchWords) {
        HttpEntity<ThrowMatcher> requestEntity = new HttpEntity<ThrowMatcher>(searchWords);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=throwBall"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public DataWrapper<ChatMsgEntity> sendImg(String pushChannelId, MultiValueMap<String, Object> map) {
        // multipart uploads take their Content-Type from the header stored via setHeader
        HttpHeaders headersMap = new HttpHeaders();
        // A Content-Type that was never stored comes back from the map as null, so it must be set
        // through setHeader before this call.
        headersMap.set("Content-Type", availableHeaders.get("Content-Type"));
        // Pairs the multipart map with the explicit headers; FormHttpMessageConverter then writes
        // the map as form or multipart data.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(map, headersMap);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("pushChannelId", pushChannelId);
        try {
            ResponseEntity<DataWrapper_ChatMsgEntity> response = restTemplate.exchange(rootUrl.concat("&a=sendImg&pushChannelId={pushChannelId}"), HttpMethod.POST, requestEntity, DataWrapper_ChatMsgEntity.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult publishDraneRiaTopic(MultiValueMap<String, Object> mvMap) {
        HttpHeaders headersMap = new HttpHeaders();
        // Copies the stored Content-Type so that the request matches the multipart body.
        headersMap.set("Content-Type", availableHeaders.get("Content-Type"));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvMap, headersMap);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=publishDraneRiaTopic"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult replyHelp(Long topicId, net.draneria.model.help.reply.Result result) {
        HttpEntity<net.draneria.model.help.reply.Result> requestEntity = new HttpEntity<net.draneria.model.help.reply.Result>(result);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("topicId", topicId);
        try {
            // The topic id is sent as "mid", the same name queryHelpReplys reads topics by.
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=replyHelp&mid={topicId}"), HttpMethod.POST, requestEntity, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MemberWrapper login(LoginPost loginPost) {
        HttpEntity<LoginPost> requestEntity = new HttpEntity<LoginPost>(loginPost);
        try {
            ResponseEntity<MemberWrapper> response = restTemplate.exchange(rootUrl.concat("&a=login"), HttpMethod.POST, requestEntity, MemberWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult publisFindFriend(Map<String, Object> map) {
        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<Map<String, Object>>(map);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=publishFindFriend"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult publishHelpTopic(MultiValueMap<String, Object> mvMap) {
        HttpHeaders headersMap = new HttpHeaders();
        // Reads the Content-Type stored by setHeader, as the other multipart posts do.
        headersMap.set("Content-Type", availableHeaders.get("Content-Type"));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvMap, headersMap);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=publishHelpTopic"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MembersWrapper getMembersOfPage(int page, SearchWords searchWords) {
        HttpEntity<SearchWords> requestEntity = new HttpEntity<SearchWords>(searchWords);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("page", page);
        try {
            // Page size 20 and descending order by mobileLastTime are fixed in the URL; callers
            // control only the page and the search body.
            ResponseEntity<MembersWrapper> response = restTemplate.exchange(rootUrl.concat("&a=members&page={page}&limit=20&sort=mobileLastTime&dir=desc"), HttpMethod.POST, requestEntity, MembersWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult register(Member member) {
        HttpEntity<Member> requestEntity = new HttpEntity<Member>(member);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=register"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult replyAct(String actId, ActivityReply reply) {
        HttpEntity<ActivityReply> requestEntity = new HttpEntity<ActivityReply>(reply);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=replyAct&aid={actId}"), HttpMethod.POST, requestEntity, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult findPassword(FindPassPost findPassPost) {
        HttpEntity<FindPassPost> requestEntity = new HttpEntity<FindPassPost>(findPassPost);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=findPassword"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult joinAct(String actId, Member member) {
        HttpEntity<Member> requestEntity = new HttpEntity<Member>(member);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("actId", actId);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=joinAct&aid={actId}"), HttpMethod.POST, requestEntity, SubmitResult.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public HuifuWrapper replyDraneRia(Long topicId, net.draneria.model.help.reply.Result result) {
        HttpEntity<net.draneria.model.help.reply.Result> requestEntity = new HttpEntity<net.draneria.model.help.reply.Result>(result);
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("topicId", topicId);
        try {
            ResponseEntity<HuifuWrapper> response = restTemplate.exchange(rootUrl.concat("&a=replyJiaoYing&mid={topicId}"), HttpMethod.POST, requestEntity, HuifuWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public HelpTopicsWrapper queryDraneRiaTopicssq(int page, String permisssion, String type, String start_time, String end_time) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("permisssion", permisssion);
        urlVariables.put("end_time", end_time);
        urlVariables.put("page", page);
        urlVariables.put("start_time", start_time);
        urlVariables.put("type", type);
        try {
            // POST with a null entity, so every filter value travels in the query string, for
            // example page=1 gives "&a=queryDraneRiaTopics&page=1&limit=10&permission=...".
            ResponseEntity<HelpTopicsWrapper> response = restTemplate.exchange(rootUrl.concat("&a=queryDraneRiaTopics&page={page}&limit=10&permission={permisssion}&type={type}&start_time={start_time}&end_time={end_time}"), HttpMethod.POST, null, HelpTopicsWrapper.class, urlVariables);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public SubmitResult sendPair(PairData pairData) {
        HttpEntity<PairData> requestEntity = new HttpEntity<PairData>(pairData);
        try {
            ResponseEntity<SubmitResult> response = restTemplate.exchange(rootUrl.concat("&a=sendPair"), HttpMethod.POST, requestEntity, SubmitResult.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    @Override
    public MemberWrapper saveProfile(MultiValueMap<String, Object> mvMap) {
        HttpHeaders headersMap = new HttpHeaders();
        // The stored Content-Type must match the multipart map, as with sendImg.
        headersMap.set("Content-Type", availableHeaders.get("Content-Type"));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvMap, headersMap);
        try {
            ResponseEntity<MemberWrapper> response = restTemplate.exchange(rootUrl.concat("&a=saveProfile"), HttpMethod.POST, requestEntity, MemberWrapper.class);
            return response.getBody();
        } catch (RestClientException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

}
