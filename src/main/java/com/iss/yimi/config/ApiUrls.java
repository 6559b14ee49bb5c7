/*
 * Maps each server operation the client calls to a full request address by joining a relative path
 * onto the HTTPS_BASE root. The class holds no mutable state: its fields are constants and every
 * method is static, so callers need no setup or call order. Most getters return a fixed string. A
 * few take arguments that go into the query string exactly as passed, and five append the current
 * time in milliseconds, so each call yields a different address. Path segments such as "6.0.0/",
 * "4.0/", "4.1/" or "4.2.1/" place some routes under a prefix apart from the plain routes.
 */
package com.iss.yimi.config;

public class ApiUrls {

    /**
     * A bare host name with no scheme, port or trailing slash, unlike the three base constants, so
     * joining a path to it needs a separator. As a static final String initialised from a literal,
     * it is a compile-time constant, and Java inlines its value into classes that reference it.
     */
    public static final String HOST = "im.service.example";

    /**
     * Root shared by every getter below. The trailing slash is why each relative path starts
     * without one; a path with a leading slash would produce "//". Port 443 is the https default,
     * so the explicit ":443" does not change the destination.
     */
    public static final String HTTPS_BASE = "https://api.service.example:443/";

    /**
     * Plain-http root on a host other than HTTPS_BASE's. It also ends in a slash, so a relative
     * path can be appended directly.
     */
    public static final String M_BASE = "http://m.service.example/";

    /**
     * Plain-http root on port 6060 of the same host as HTTPS_BASE. The different scheme and port
     * reach a different listener than the https root.
     */
    public static final String HTTP_BASE_6060 = "http://api.service.example:6060/";

    /**
     * Compile-time int constant, so referencing classes get the value inlined; changing it takes
     * effect there only after those classes are recompiled. Its meaning is set by whoever compares
     * against it.
     */
    public static final int REQUEST_CODE_2001 = 2001;

    public static final int REQUEST_CODE_2052 = 2052;
    /**
     * 帐号注册
     */
    public static String getRegisterUrl(){
        return HTTPS_BASE + "user/register.json";
    }

    /**
     * 帐号登录
     */
    public static String getLoginUrl(){
        return  HTTPS_BASE + "user/login.json";
    }

    /**
     * 设置头像
     */
    public static String getAvatarUrl(){
        return  HTTPS_BASE + "user/avatar.json";
    }

    /**
     * 忘记密码
     */
    public static String getForgetPasswdUrl(){
        return  HTTPS_BASE + "user/forget_passwd.json";
    }

    /**
     * 手机验证码验证
     */
    public static String getMobileVerifyUrl(){
        return HTTPS_BASE + "user/mobile_verify.json";
    }

    /**
     * 退出登录
     */
    public static String getLogoutUrl(){
        // The same path is returned by getSecondLogoutUrl, so both getters reach one route;
        // editing only one of them makes them diverge.
        return HTTPS_BASE + "user/logout.json";
    }

    /**
     * 用户信息
     * */
    public static String getUserInfoUrl(){
        return HTTPS_BASE + "user/info.json";
    }

    /**
     * 消息反馈
     */
    public static String getPushFeedbackSubmitUrl(){
        return HTTPS_BASE + "user/pushfeedback_submit.json";
    }

    /**
     * 客服详情
     */
    public static String getKefuUrl(){
        return HTTPS_BASE + "work/get_kefu.json";
    }

    /**
     * 省市区
     * */
    public static String getAreaInfoUrl(){
        return HTTPS_BASE + "area/area_info.json";
    }

    /**
     * 文档信息
     * */
    public static String getDocumentInfoUrl(){
        return HTTPS_BASE + "document/document_info.json";
    }

    /**
     * 收藏职位
     */
    public static String getAddFavJobUrl(){
        return HTTPS_BASE + "work/add_favjob.json";
    }

    /**
     * 删除收藏职位
     */
    public static String getDelFavJobUrl(){
        return HTTPS_BASE + "work/del_favjob.json";
    }

    /**
     * 申请职位
     */
    public static String getApplyJobUrl(){
        // The "6.0.0/" segment sits between the root and "work/", so this route differs from the
        // unprefixed work/ routes such as add_favjob.
        return HTTPS_BASE + "6.0.0/work/apply_job.json";
    }

    /**
     * 申请职位面试
     */
    public static String getApplyJobAuditionUrl(){
        return HTTPS_BASE + "6.0.0/work/apply_job_audition.json";
    }

    /**
     * 申请职位面试地点
     */
    public static String getApplyJobAuditionPlaceUrl(){
        return HTTPS_BASE + "6.0.0/work/apply_job_audition_place.json";
    }


    /**
     * 删除米村
     */
    public static String getDelMicunUrl(){
        return HTTPS_BASE + "micun/del_micun.json";
    }

    /**
     * 删除评论
     */
    public static String getDelCommentsUrl(){
        return HTTPS_BASE + "micun/del_comments.json";
    }

    /**
     * 米友图片
     */
    public static String getMiyouPicUrl(){
        return HTTPS_BASE + "micun/get_miyou_pic.json";
    }

    /**
     * 发表评论
     */
    public static String getNewPubCommentsUrl(){
        return HTTPS_BASE + "micun/new_pub_comments.json";
    }

    /**
     * 米村发布
     */
    public static String getPublishMicunUrl(){
        return HTTPS_BASE + "micun/publish.json";
    }

    /**
     * 找人合租
     */
    public static String getFindHomeUrl(){
        return HTTPS_BASE + "life/find_home.json";
    }

    /**
     * 找同事
     */
    public static String getFindColleagueUrl(){
        return HTTPS_BASE + "life/find_colleague.json";
    }

    /**
     * 附近
     */
    public static String getNearUrl(){
        return HTTPS_BASE + "life/get_near.json";
    }

    /**
     * 退出登录
     */
    public static String getSecondLogoutUrl(){
        // Builds the identical string to getLogoutUrl.
        return HTTPS_BASE + "user/logout.json";
    }

    /**
     * 修改密码
     */
    public static String getUpdatePasswdUrl(){
        return HTTPS_BASE + "user/upd_passwd.json";
    }

    /**
     * 修改基础信息
     */
    public static String getUpdateBaseUrl(){
        return HTTPS_BASE + "work/upd_base.json";
    }

    /**
     * 开源协议
     */
    public static String getLicenseUrl(){
        // Each call appends System.currentTimeMillis(), so two calls made at different
        // milliseconds return different addresses. A call at millisecond value t returns
        // ".../pages/jsp/license.html?time=t".
        return HTTPS_BASE + "pages/jsp/license.html?time=" + System.currentTimeMillis();
    }

    /**
     * 关于
     */
    public static String getAboutUrl(){
        return HTTPS_BASE + "pages/jsp/about.html?time=" + System.currentTimeMillis();

    }

    /**
     * 添加赞
     */
    public static String getAddLikeUrl(){
        return HTTPS_BASE +"micun/new_add_like.json";
    }

    /**
     * 取消赞
     */
    public static String getDelLikeUrl(){
        return HTTPS_BASE +"micun/new_del_like.json";
    }


    /**
     * 反馈
     */

     public static String getFeedbackUrl(){
        return HTTPS_BASE + "user/feedback.json";

    }

    /**
     * 客服信息
     */
    public static String getServicerInfoUrl(){
        return HTTPS_BASE + "service/servicer_info.json";

    }

    /**
     * 检查更新
     */
    public static String getForceUpdateUrl(){
        return HTTPS_BASE + "service/force_update.json";

    }

    /**
     * 用户状态
     */
    public static String getUserStatusUrl(){
        // The only route under "4.2.1/"; dropping that segment points the request at
        // "user/status.json", which is a separate path.
        return HTTPS_BASE + "4.2.1/user/status.json";
    }

    /**
     * 提交手机号和邮箱
     */
    public static String getPhoneEmailSubmitUrl(){
        return HTTPS_BASE + "user/phonemail_submit.json";
    }
    /**
     * 获取我的积分
     */
    public static String getMyScoreUrl(){
        return HTTPS_BASE + "prize/my_score.json";
    }

    /**
     * 初始化抽奖
     */
    public static String getInitLotteryUrl(){
        return HTTPS_BASE + "prize/init_lottery.json";
    }

    /**
     * 兑换
     */
    public static String getExchangeLotteryUrl(){
        return HTTPS_BASE + "prize/exchange_lottery.json";
    }

    /**
     * 说明
     * @param category 说明类别
     */
    public static String getInstructionUrl(int category){
        // The int is converted to its decimal text: category 2 gives
        // ".../prize/get_instruction.json?category=2", and -1 gives "category=-1". This is one of
        // the few getters that carries its parameter in the URL instead of leaving it to the
        // caller.
        return HTTPS_BASE + "prize/get_instruction.json?category="+category;
    }

    /**
     * 我的抽奖
     */
    public static String getMyLotteryUrl(){
        return HTTPS_BASE + "prize/my_lottery.json";
    }

    /**
     * 初始化转盘
     */
    public static String getInitRotateNewUrl() {
        return HTTPS_BASE + "prize/init_rotate_new.json";
    }

    /**
     * 周期抽奖
     */
    public static String getPeriodLotteryUrl() {
        return HTTPS_BASE + "prize/period_lottery.json";
    }

    /**
     * 分享抽奖
     */
    public static String getLotteryShareUrl() {
        return HTTPS_BASE+ "prize/lottery_share.json";
    }

    /**
     * 获取验证码
     */
    public static String getCertCodeUrl(){
        return HTTPS_BASE + "prize/get_certcode.json";
    }

    /**
     * 获取抽奖
     */
    public static String getLotteryUrl(){
        return HTTPS_BASE +"prize/get_lottery.json";
    }

    /**
     * 广场说说
     */
    public static String getPlazaTalkUrl() {
        return HTTPS_BASE + "talk/plaze_talk.json";
    }

    /**
     * 说说详情
     */
    public static String getTalkDetailUrl() {
        return HTTPS_BASE + "talk/talk_detail.json";
    }

    /**
     * 发布说说
     */
    public static String getPublishTalkUrl() {
        return HTTPS_BASE + "talk/publish_talk.json";
    }

    /**
     * 发布说说
     */
    public static String getPublishTalkAltUrl() {
        // Returns the same string as getPublishTalkUrl, so both names reach
        // talk/publish_talk.json.
        return HTTPS_BASE + "talk/publish_talk.json";
    }

    /**
     * 我参与的说说
     */
    public static String getParticipatedTalkUrl() {
        return HTTPS_BASE + "talk/participated_talk.json";
    }

    /**
     * 更多点赞
     */
    public static String getMorePraiseUrl() {
        return HTTPS_BASE + "talk/more_praise.json";
    }

    /**
     * 更多评论
     */
    public static String getMoreCommentUrl() {
        return HTTPS_BASE + "talk/more_comment.json";
    }

    /**
     * Fixed address for the home-page job list under work/, built the same way as the documented
     * getters.
     */
    public static String getHomeJobUrl() {
        return HTTPS_BASE + "work/get_home_job.json";
    }

    public static String getHomeAdvertiseUrl() {
        return HTTPS_BASE + "work/get_home_advertise.json";
    }



    /**
     * 企业列表
     */
    public static String getQiyeListUrl(int page) {
        // The page number is appended as decimal text with no range check: page 3 gives
        // ".../company/qiyeList.json?page=3", and 0 or a negative value is passed through
        // unchanged.
        return HTTPS_BASE + "company/qiyeList.json?page=" + page;

    }

    /**
     * 按关键词搜索信息
     */
    public static String getFindInfoByKeywordsUrl() {
        return HTTPS_BASE + "info/find_info_by_keywords.json";
    }

    /**
     * 按关键词搜索说说
     */
    public static String getFindTalkByKeywordsUrl() {
        return HTTPS_BASE + "info/find_talk_by_keywords.json";
    }

    /**
     * 按关键词搜索职位
     */
    public static String getFindJobByKeywordsUrl() {
        return HTTPS_BASE + "info/find_job_by_keywords.json";
    }

    /**
     * 推荐地区城市
     */
    public static String getRecommendCitiesUrl() {
        return HTTPS_BASE + "user/recommand_cities.json";
    }

    /**
     * 职位详情_不稳定版
     */
    public static String getJobDetailUnstableUrl() {
        return HTTPS_BASE+ "work/job_detail_unstable.json";
    }

    /**
     * Shares the "6.0.0/" prefix with the apply_job routes, whereas the unstable variant above
     * uses the plain work/ path.
     */
    public static String getJobDetailUrl() {
        return HTTPS_BASE + "6.0.0/work/job_detail.json";
    }

    /**
     * 企业详情
     */
    public static String getQiyeDetailUrl() {
        // Uses the "4.0/" prefix, as do several routes below, so changing HTTPS_BASE alone leaves
        // these segments in place.
        return HTTPS_BASE + "4.0/work/qiye_detail.json";
    }

    /**
     * 商家详情
     */
    public static String getCompanyBusDetailUrl() {
        return HTTPS_BASE + "work/company_bus_detail.json";
    }

    /**
     * 申请列表
     */
    public static String getListApplyUrl() {
        return HTTPS_BASE + "4.1/work/list_apply.json";
    }

    /**
     * 收藏职位列表
     */
    public static String getFavJobListUrl() {
        return  HTTPS_BASE + "4.0/work/get_favjob.json";
    }

    /**
     * 活动跳转
     */
    public static String getActivityUrl() {
        // Appends the current time in milliseconds after an existing html_name parameter, so it
        // joins with "&" rather than "?".
        return HTTPS_BASE + "activityShowViewServlet?html_name=activity.html&time=" + System.currentTimeMillis();
    }

    /**
     * 活动页，调用方追加时间参数
     */
    public static String getActivityTimeParamUrl(){
        // Ends in "&time=" with no value, so the caller must append the time itself. If nothing is
        // appended, the request carries a time parameter with an empty value. Appending t gives
        // the same form as getActivityUrl produces.
        return HTTPS_BASE + "activityShowViewServlet?html_name=activity.html" + "&time=";
    }

    /**
     * 活动页
     */
    public static String getHuodongUrl() {
        return HTTPS_BASE + "activityShowViewServlet?html_name=huodong.html&time=" + System.currentTimeMillis();
    }

    /**
     * APP分享
     */
    public static String getAppShareUrl() {
        return  HTTPS_BASE + "4.0/work/app_share.json";
    }

    /**
     * 全文搜索
     */
    public static String getSearchKeyUrl() {
        return  HTTPS_BASE + "4.0/work/search_key.json";
    }

    /**
     * 搜索职位
     */
    public static String getSearchJobUrl() {
        return  HTTPS_BASE + "4.0/work/search_job.json";
    }

    /**
     * 绑定手机
     */
    public static String getBandMobileUrl() {
        return HTTPS_BASE + "user/band_mobile.json";
    }

    /**
     * 职位分享
     */
    public static String getJobShareUrl(String jobId) {
        // jobId is appended as given, with no escaping. A null argument yields "job_id=null", and
        // characters such as '&' or spaces in the id reach the query string unchanged.
        return  HTTPS_BASE + "pages/jobShare.html?job_id=" + jobId;
    }

    /**
     * banner 分享
     */
    public static String getBannerShareUrl(String jobId) {
        // Same construction as getJobShareUrl, differing only in the page name. The parameter is
        // still called job_id even though this is a banner page.
        return  HTTPS_BASE + "pages/bannerShare.html?job_id=" + jobId;
    }

    /**
     * 说说分享
     */
    public static String getTalkShareUrl(String talkId) {
        // talkId is concatenated as given; a null argument produces "talk_id=null".
        return  HTTPS_BASE + "pages/shuoshuo.html?talk_id=" + talkId;
    }

    /**
     * 通用分享
     */
    public static String getShareUrl() {
        return  HTTPS_BASE + "function/share.json";
    }

    /**
     * 举报类型
     */
    public static String getJubaoTypeUrl() {
        return HTTPS_BASE + "micun/jubao_type.json";
    }

    /**
     * 举报
     */
    public static String getMicunJubaoUrl() {
        return HTTPS_BASE + "micun/micun_jubao.json";
    }

    /**
     * 举报用户
     */
    public static String getReportUserUrl() {
        return  HTTPS_BASE + "user/report_user.json";
    }

    /**
     * 热搜关键词
     */
    public static String getHotWordsUrl() {
        return  HTTPS_BASE + "work/hot_words.json";
    }

    /**
     * 热门搜索
     */
    public static String getHotSearchAllUrl() {
        return  HTTPS_BASE + "work/hot_search_all.json";
    }

    /**
     * 商家列表
     */
    public static String getStoreListUrl() {
        return  HTTPS_BASE + "work/store_list.json";
    }

    /**
     * 商家详情
     */
    public static String getStoreDetailUrl() {
        return HTTPS_BASE + "work/store_detail.json";
    }

    /**
     * 我的返现
     */
    public static String getMyCashbackUrl() {
        return HTTPS_BASE + "user/my_cashback.json";
    }

    /**
     * 返现申请提交
     */
    public static String getCashbackApplySubmitUrl() {
        return HTTPS_BASE + "user/cashback_apply_submit.json";
    }

    /**
     * 返现申请
     */
    public static String getCashbackApplyUrl() {
        return HTTPS_BASE + "user/cashback_apply.json";
    }

    /**
     * 注册
     */
    public static String getToRegisterUrl() {
        return HTTPS_BASE + "user/to_register.json";
    }

    /**
     * 我的钱包
     */
    public static String getMyWalletUrl() {
        return HTTPS_BASE + "user/my_wallet.json";
    }

    /**
     * 钱包详情
     */
    public static String getWalletDetailUrl() {
        return HTTPS_BASE + "user/wallet_detail.json";
    }

    /**
     * 现金红包详情
     */
    public static String getRedPacketDetailUrl() {
        return HTTPS_BASE + "user/red_packet_detail.json";
    }

    /**
     * 热门关键字说明
     */
    public static String getHotWordExplainUrl(int hot_word_id) {
        // The int id becomes decimal text: id 12 gives
        // ".../work/hot_word_explain.json?hot_word_id=12".
        return HTTPS_BASE + "work/hot_word_explain.json?hot_word_id="+hot_word_id;
    }

    /**
     * 返现流水详情
     */
    public static String getCashbackFlowUrl() {
        return HTTPS_BASE + "user/cashback_flow.json";
    }

    /**
     * 提交推荐
     */
    public static String getRecommendSubmitUrl() {
        return HTTPS_BASE + "user/recommend_submit.json";
    }

    /**
     * 职位推荐
     */
    public static String getUserRecommendUrl() {
        return HTTPS_BASE + "work/user_recommend.json";
    }

    /**
     * 提现申请提交
     */
    public static String getWalletCashSubmitUrl() {
        return HTTPS_BASE + "user/wallet_cash_submit.json";
    }

    /**
     * 提现申请
     */
    public static String getWalletCashApplyUrl() {
        return HTTPS_BASE + "user/wallet_cash_apply.json";
    }

    /**
     * 提现详情
     */
    public static String getWalletCashDetailUrl() {
        return HTTPS_BASE + "user/wallet_cash_detail.json";
    }

    /**
     * 我的推荐
     */
    public static String getMyRecommendUrl() {
        return HTTPS_BASE + "user/my_recommend.json";
    }

    /**
     * 热门搜索 + 热门头条
     */
    public static String getHotWordsTitleUrl() {
        return HTTPS_BASE + "work/hot_words_title.json";
    }

    /**
     * 欢迎页
     */
    public static String getWelcomeUrl() {
        return HTTPS_BASE + "work/get_welcome.json";
    }

    /**
     * 申请详情
     */
    public static String getListApplyDetailUrl() {
        // Sits under the "4.1/" prefix together with getListApplyUrl, and the two differ only in
        // the "_detail" suffix.
        return  HTTPS_BASE + "4.1/work/list_apply_detail.json";
    }

    /**
     * 工作通知列表
     */
    public static String getWorkNoticeListUrl(String username) {
        // username goes into the URL unencoded. A null argument yields "username=null".
        // This route ends in .action rather than .json and sits under the 4.1/ prefix.
        return HTTPS_BASE + "4.1/work/list_work_notice.action?username=" + username;
    }

    /**
     * 工作通知
     */
    public static String getWorkNoticeUrl() {
        // Unlike getWorkNoticeListUrl, this route has no version prefix, ends in .json, and takes
        // no username in the address.
        return HTTPS_BASE + "work/work_notice.json";
    }

    /**
     * 取消面试
     */
    public static String getCancelAuditionUrl() {
        return HTTPS_BASE + "work/cancel_audition.json";
    }

    /**
     * 企业入口
     */
    public static String getCorporateEntranceUrl() {
        // The "?time=" literal and the millisecond value are joined after the page path, so each
        // call returns a new address, as with the license and about pages.
        return HTTPS_BASE + "pages/corporateEntrance/corporateEntrance.html" + "?time=" + System.currentTimeMillis();
    }

    /**
     * 推送
     */
    public static String getTuisongUrl(String type, String ts_id) {
        // A local StringBuffer is built and discarded within the call, so its internal locking
        // protects nothing shared.
        StringBuffer tuisongUrl = new StringBuffer();
        // The base and path are joined with "+" before being appended, so the buffer starts with
        // the full route.
        tuisongUrl.append(HTTPS_BASE + "work/get_tuisong.json");
        tuisongUrl.append("?");
        // The append order fixes the query order as type first, then ts_id. Either argument is
        // written as given, and null becomes the text "null".
        tuisongUrl.append("type=").append(type);
        tuisongUrl.append("&");
        tuisongUrl.append("ts_id=").append(ts_id);
        return tuisongUrl.toString();
    }


    /**
     * 保存第三方登录信息
     */
    public static String getSaveThirdUrl() {
        return HTTPS_BASE + "user/save_third.json";
    }

    /**
     * 问题日志上报
     */
    public static String getQuestionUrl() {
        // Routes under appLog/ have their own path segment, separate from the user/ and work/
        // groups.
        return HTTPS_BASE + "appLog/question.json";
    }

    /**
     * 工资预支
     */
    public static String getAdvanceSalaryUrl() {
        // The finance/ routes from here to the end carry no version prefix. Each returns a fixed
        // address, so any request data must travel outside the URL.
        return HTTPS_BASE + "finance/advance_salary.json";
    }

    /**
     * 返现预支
     */
    public static String getAdvanceCashbackUrl() {
        return HTTPS_BASE + "finance/advance_cashback.json";
    }

    /**
     * 是否能申请 工资预支 or 返现预支
     */
    public static String getCheckUrl() {
        // A single address serves the eligibility check for both the salary and the cashback
        // advance. Which one is being checked is not encoded here, so the caller's request body
        // must carry it.
        return HTTPS_BASE + "finance/check.json";
    }

    /**
     * 提交工资预支申请
     */
    public static String getSubmitAdvanceSalaryUrl() {
        return HTTPS_BASE + "finance/submit_advance_salary.json";
    }

    /**
     * 申请返现预支
     */
    public static String getSubmitAdvanceCashbackUrl() {
        return HTTPS_BASE + "finance/submit_advance_cashback.json";
    }

    /**
     * 返现预支重新提交
     */
    public static String getCashbackAdvanceResubmitUrl() {
        // Resubmission uses its own path rather than reusing submit_advance_cashback, so the two
        // remain separate requests to the server.
        return HTTPS_BASE + "finance/cashback_advance_resubmit.json";
    }

    /**
     * 个人信息获取
     */
    public static String getPersonInfoUrl() {
        return HTTPS_BASE + "finance/person_info.json";
    }

    /**
     * 工作信息获取
     */
    public static String getWorkInfoUrl() {
        return HTTPS_BASE + "finance/work_info.json";
    }

    /**
     * 银行卡信息获取
     */
    public static String getBankcardInfoUrl() {
        return HTTPS_BASE + "finance/bankcard_info.json";
    }

    /**
     * 个人信息提交
     */
    public static String getSubmitPersonInfoUrl() {
        // The submit_*_info routes pair with the person_info, work_info and bankcard_info getters
        // above. Each fetch route has a matching submit route that differs only by the "submit_"
        // prefix.
        return HTTPS_BASE + "finance/submit_person_info.json";
    }

    /**
     * 工作信息提交
     */
    public static String getSubmitWorkInfoUrl() {
        return HTTPS_BASE + "finance/submit_work_info.json";
    }

    /**
     * 银行卡信息提交
     */
    public static String getSubmitBankcardInfoUrl() {
        return HTTPS_BASE + "finance/submit_bankcard_info.json";
    }

    /**
     * 工资预支详情页
     */
    public static String getAdvanceSalaryDetailUrl() {
        return HTTPS_BASE + "finance/advance_salary_detail.json";
    }

    /**
     * 预支记录页
     */
    public static String getAdvanceSalaryListUrl() {
        return HTTPS_BASE + "finance/advance_salary_list.json";
    }

    /**
     * 返现记录页
     */
    public static String getAdvanceCashbackListUrl() {
        return HTTPS_BASE + "finance/advance_cashback_list.json";
    }

    /**
     * 稽查列表
     */
    public static String getCheckListUrl() {
        // check_list and check_submit share the "check" stem with getCheckUrl but are separate
        // paths under finance/.
        return HTTPS_BASE + "finance/check_list.json";
    }

    /**
     * 稽查反馈
     */
    public static String getCheckSubmitUrl() {
        return HTTPS_BASE + "finance/check_submit.json";
    }

    /**
     * 工资记录页
     */
    public static String getSalaryListUrl() {
        return HTTPS_BASE + "finance/salary_list.json";
    }

    /**
     * 工资详情页
     */
    public static String getSalaryDetailUrl() {
        return HTTPS_BASE + "finance/salary_detail.json";
    }

    /**
     * 最新工资单
     */
    public static String getLastSalaryDetailUrl() {
        // Differs from getSalaryDetailUrl only by the "last_" prefix, and like the rest of this
        // group, it returns the same string on every call.
        return HTTPS_BASE + "finance/last_salary_detail.json";
    }

}
