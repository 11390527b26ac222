/*
 * Declares the app's server API as an AndroidAnnotations REST interface. Each method maps to one
 * GET or POST whose path adds an &a=action query parameter to the root URL, plus any {name}
 * placeholders filled from the arguments with the same names. The implementation MyRestClient_ is
 * called through RestClientInvocationHandler, which replaces the root URL with
 * Env.getServerAddr(), sets a multipart Content-Type header and turns failed results into null.
 * Bodies go through the Gson-based MyMessageConverter, or through FormHttpMessageConverter for
 * multipart maps, and every call passes the debug logging interceptor.
 */
package net.draneria.network;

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
import net.draneria.model.help.huifu.HuifuWrapper;
import net.draneria.model.help.reply.HelpReplysWrapper;
import net.draneria.model.login.FindPassPost;
import net.draneria.model.login.LoginPost;
import net.draneria.model.member.Member;
import net.draneria.model.member.MemberWrapper;
import net.draneria.model.member.MembersWrapper;
import net.draneria.model.member.PushClientWrapper;
import net.draneria.model.member.Result;
import net.draneria.model.member.SearchWords;
import net.draneria.model.member.detail.MemberDetailWrapper;
import net.draneria.model.pair.PairData;
import net.draneria.model.sysmsg.SysMsgWrapper;
import net.draneria.model.throwball.ThrowMatcher;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.RequiresHeader;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;

/**
 * The root URL already ends in a query string, which is why every path starts with "&" rather than
 * "?".
 */
@Rest(converters = { MyMessageConverter.class, FormHttpMessageConverter.class }, interceptors = { HttpBasicAuthenticatorInterceptor.class }
	,rootUrl="https://192.168.1.101:8081/?m=mobile")
public interface MyRestClient extends RestClientErrorHandling, RestClientRootUrl, RestClientSupport, RestClientHeaders {

	// Example: upgradeCheck(12) requests the root URL followed by &a=upgradeCheck&versionCode=12.
	@Get("&a=upgradeCheck&versionCode={versionCode}")
	DataWrapper<UpgradeInfo> upgradeCheck(int versionCode);

	@Get("&a=logout")
	SubmitResult logout() ;
	
	@Get("&a=queryMyself")
	MemberWrapper queryMyself();
	
	// Page size is fixed at 3 in the path, so only page and tp vary.
	@Get("&a=billboard&page={page}&limit=3&tp={type}")
	BillboardWrapper queryBillboard(int page,String type);
	
	// This uses the same action as querySelfOldAct and the queryUser variants. Only stateid (1
	// here, 3 in the Old variants) and the optional uid differ.
	@Get("&a=queryUserActs&stateid=1")
	ActivityInfoWrapper querySelfNewAct();
	
	@Get("&a=queryUserActs&stateid=3")
	ActivityInfoWrapper querySelfOldAct();

	@Get("&a=queryHelpTopics&page={page}&limit=10&type={type}")
	HelpTopicsWrapper queryHelpTopics(int page,String type);
	
	@Get("&a=queryChatMsg")
	DataWrapper<List<ChatMsgEntity>> queryChatMsgs();

	// The LoginPost is sent as a JSON body. Any session cookie in the response lands in the shared
	// HTTP client's cookie store, which SessionSate.login reads afterwards.
	@Post("&a=login")
	MemberWrapper login(LoginPost post);

	@Get("&a=makeBlack&uid={uid}")
	SubmitResult makeBlack(Long uid);
	
	// The aid comes from the URL, while the Member is serialized to JSON as the request body.
	@Post("&a=joinAct&aid={actId}")
	SubmitResult joinAct(String actId,Member member);
	
	@Get("&a=unjoinAct&aid={actId}")
	SubmitResult unjoinAct(String actId);
	
	// This is a POST with no body: the uid travels only in the URL.
	@Post("&a=addFriend&uid={uid}")
	SubmitResult addFriend(Long uid);
	
	@Get("&a=confirmAddFriend&uid={uid}")
	SubmitResult confirmAddFriend(Long uid);
	
	@Get("&a=inviteApp&uid={uid}")
	SubmitResult inviteApp(Long uid);
	
	// The name is fully qualified because the Result imported above is the member model, not the
	// help one.
	@Get("&a=queryHelpTopic&mid={mid}")
	DataWrapper<net.draneria.model.help.Result> queryHelpTopic(Long mid);
	
	// The Java name and the action name in the path differ, and the path is what the server
	// receives.
	@Get("&a=deleteJiaoYing&mid={mid}")
	SubmitResult deleteDraneRia(String mid);
	
	
	// Multipart upload: FormHttpMessageConverter writes the MultiValueMap, and @RequiresHeader
	// sends the multipart/form-data Content-Type set in RestClientInvocationHandler's constructor.
	@Post("&a=publishHelpTopic")
	@RequiresHeader("Content-Type")
	SubmitResult publishHelpTopic(MultiValueMap<String, Object> map);
	
	@Post("&a=publishDraneRiaTopic")
	@RequiresHeader("Content-Type")
	SubmitResult publishDraneRiaTopic(MultiValueMap<String, Object> map);
	
	// Every filter is passed in the URL even though this is a POST. The placeholder spelling
	// {permisssion} must match the parameter name exactly.
	@Post("&a=queryDraneRiaTopics&page={page}&limit=10&permission={permisssion}&type={type}&start_time={start_time}&end_time={end_time}")
	HelpTopicsWrapper queryDraneRiaTopicssq(int page,String permisssion,String type,String start_time,String end_time);
	
	// FormHttpMessageConverter does not handle a plain Map, unlike the MultiValueMap endpoints, so
	// the Gson converter sends this one as a JSON object.
	@Post("&a=publishFindFriend")
	SubmitResult publisFindFriend(Map<String, Object> map);
	
	// Calls the querySysMsgDetail action despite the method name.
	@Get("&a=querySysMsgDetail&smid={smid}&smtid={smtid}&startTime={startTime}&endTime={endTime}")
	DataWrapper<List<Result>> getNewUsers(Long smid,Long smtid,String startTime,String endTime);
	
	@Get("&a=readSysMsg&smid={smid}")
	SubmitResult readSysMsg(Long smid);
	
	@Get("&a=queryHelpReplys&mid={topicId}")
	HelpReplysWrapper queryHelpReplys(Long topicId);
	
	@Post("&a=replyHelp&mid={topicId}")
	SubmitResult replyHelp(Long topicId,net.draneria.model.help.reply.Result result);
	
	// Unlike replyHelp, this returns a HuifuWrapper rather than a SubmitResult.
	@Post("&a=replyJiaoYing&mid={topicId}")
	HuifuWrapper replyDraneRia(Long topicId,net.draneria.model.help.reply.Result result);
	
	@Get("&a=deleteDraneRiaHelp&mhid={mhid}")	
	SubmitResult deleteDraneRiaHelp(String mhid);
	
	@Get("&a=grabThrowScore&smid={smid}")
	SubmitResult grabThrowScore(Long smid);
	
	@Get("&a=testimage")
	SubmitResult testimage();
	
	@Get("&a=testsign")
	SubmitResult testsign();
	
	@Post("&a=throwBall")
	SubmitResult throwBall(ThrowMatcher throwMatcher);
	
	@Post("&a=findPassword")
	SubmitResult findPassword(FindPassPost post);
	
	@Get("&a=queryDraneRiaSign")
	SubmitResult queryDraneRiaSign();
	
	// The trailing "&" leaves an empty parameter at the end of the query.
	@Get("&a=queryFindFriendMatchNum&")
	DataWrapper<String> queryFindFriendMatchNum();
	
	@Get("&a=queryFindFriendDetail&ffid={ffid}")
	DataWrapper<List<Result>> queryFindFriendsDetail(String ffid);
	
	@Get("&a=readOneFriend&ffid={ffid}&uid={uid}")
	SubmitResult readOneFriend(String ffid,String uid);
	
	@Get("&a=queryPushUserClient&uid={userId}")
	PushClientWrapper queryPushClient(Long userId);
	
	@Post("&a=addPushClient")
	SubmitResult addPushClient(PushClient client);
	
	// The chat entity is posted as JSON, while the channel and device type go in the URL.
	@Post("&a=forwardMsg&pushChannelId={pushChannelId}&deviceType={deviceType}")
	SubmitResult forwardMsg(String pushChannelId,int deviceType,ChatMsgEntity entity);
	
	@Get("&a=getChatToken")
	DataWrapper<String> getChatToken();
	
	@Post("&a=register")
	SubmitResult register(Member member);
	
	// device=android is fixed, so only lastTime, the version code and deviceStr vary.
	@Get("&a=querySysMsg&lastTime={lastTime}&device=android&version={versionCode}&deviceStr={deviceStr}")
	SysMsgWrapper querySysMsg(String lastTime,int versionCode,String deviceStr);
	
	@Get("&a=confirmLookPicture&uid={uid}")
	SubmitResult confirmLookPicture(Long uid);
	
	@Get("&a=queryUserActs&stateid=1&uid={uid}")
	ActivityInfoWrapper queryUserNewAct(Long uid);
	
	@Get("&a=queryUserActs&stateid=3&uid={uid}")
	ActivityInfoWrapper queryUserOldAct(Long uid);
	
	@Get("&a=cancelBlack&uid={bid}")
	SubmitResult cancelBlack(Long bid);
	
	@Get("&a=queryAct&tp={tp}&tm={tm}&sp={sp}")
	ActivityInfoWrapper queryAct(String tp,String tm,String sp);
	
	@Get("&a=queryActDetailAll&actId={actId}")
	ActivityDetailWrapper queryActDetailAll(String actId);
	
	@Get("&a=queryFindFriends&flag={flag}")
	DataWrapper<List<FindFriend>> queryFindFriends(int flag);
	
	@Get("&a=stopFindFriend&ffid={ffid}")
	SubmitResult stopFindFriend(String ffid);
	
	@Get("&a=startFindFriend&ffid={ffid}")
	SubmitResult startFindFriend(String ffid);
	
	@Get("&a=draneRiaImage")
	HelpTopicsWrapper draneRiaImage();
	
	@Get("&a=queryBlackList")
	MembersWrapper queryBlackList();
	
	@Get("&a=queryActReply&aid={actId}")
	DataWrapper<List<ActivityReply>> queryActReply(String actId);
	
 	@Get("&a=queryActJoinUsers&aid={actId}")
	DataWrapper<List<Result>> queryActJoinUsers(String actId);
	
 	@Get("&a=queryActFilters")
	DataWrapper<ActFilters> queryActFilters();
 	
 	@Get("&a=billboardUsers&aid={actId}")
 	MembersWrapper queryBillboardUsers(String actId);
 	
 	@Post("&a=replyAct&aid={actId}")
 	SubmitResult replyAct(String actId, ActivityReply activityReply);
 	
 	// GET variant with no filters; the filtered lookup is the POST method queryDraneRiaTopicssq.
 	@Get("&a=queryDraneRiaTopics&page={page}&limit=10")
 	HelpTopicsWrapper queryDraneRiaTopics(int page);

	@Post("&a=saveProfile")
	@RequiresHeader("Content-Type")
	MemberWrapper saveProfile(MultiValueMap<String, Object> map);

	@Get("&a=memberDetail&uid={uid}")
	MemberDetailWrapper getMemberDetail(Long uid);

	@Get("&a=myFriends")
	DataWrapper<List<Result>> getMyFriends();


	// Multipart image upload like the others marked @RequiresHeader, returning a DataWrapper of
	// ChatMsgEntity.
	@Post("&a=sendImg&pushChannelId={pushChannelId}")
	@RequiresHeader("Content-Type")
	DataWrapper<ChatMsgEntity> sendImg(String pushChannelId, MultiValueMap<String, Object> map);

	// Page size is 20, sorted by mobileLastTime descending, and the SearchWords object is the JSON
	// body.
	@Post("&a=members&page={page}&limit=20&sort=mobileLastTime&dir=desc")
	MembersWrapper getMembersOfPage(int page, SearchWords searchWords) ;
	
	// Posts the PairData uid and words as a JSON body.
	@Post("&a=sendPair")
	SubmitResult sendPair(PairData pairData);

}
