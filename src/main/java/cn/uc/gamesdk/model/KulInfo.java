/*
 * Mutable bean for one SIM card's mobile billing authentication run. It holds the download and
 * login delays, the URLs, Referer and User-Agent for those requests, keys and ids for the card and
 * the app, and the retry limits. It has no logic. Every String starts null and every int starts 0,
 * so an unset delay or retryCount reads as 0. cmccUserId is only obtained after login, so reading
 * it earlier gives null.
 */
package cn.uc.gamesdk.model;

/**
 * 一张SIM卡的移动话费鉴权（KUL）与支付信息
 */
public class KulInfo {
    /** 下载鉴权前等待的秒数 */
    private int delayDown;
    /** 下载鉴权后登录前等待的秒数 */
    private int delayLogin;
    /** 移动游戏平台登录地址 */
    private String loginUrl;
    /** 下载鉴权地址 */
    private String downUrl;
    /** 下载鉴权请求的Referer */
    private String referUrl;
    /** 下载鉴权与登录请求的User-Agent */
    private String ua;
    /**
     * These card and app identifiers and keys are stored exactly as set, with no trimming or
     * format check.
     */
    private String payKey;
    private String imsi;
    private String phoneNumber;
    private String appId;
    private String appKey;
    /** 移动登录key */
    private String cmccLoginKey;
    /** 登录后得到的移动用户id */
    private String cmccUserId;
    /** 请求重试的总时长（秒） */
    private int timeout;
    /** 请求最多尝试次数 */
    private int retryCount;

    public int getDelayDown() {
        return delayDown;
    }

    public void setDelayDown(int delayDown) {
        this.delayDown = delayDown;
    }

    public int getDelayLogin() {
        return delayLogin;
    }

    public void setDelayLogin(int delayLogin) {
        this.delayLogin = delayLogin;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getPayKey() {
        return payKey;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCmccLoginKey() {
        return cmccLoginKey;
    }

    public void setCmccLoginKey(String cmccLoginKey) {
        this.cmccLoginKey = cmccLoginKey;
    }

    public String getCmccUserId() {
        return cmccUserId;
    }

    public void setCmccUserId(String cmccUserId) {
        this.cmccUserId = cmccUserId;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * timeout is a total in seconds and retryCount a number of attempts; nothing here ties the two
     * together, so whichever limit is reached first is left to the reader of these values.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
