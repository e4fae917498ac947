/*
 * Holds the app's constant strings and numbers: service base URLs, full web page addresses, API
 * module paths, service operation names, the preference name, language values, and response codes
 * with their key names. As interface members, every field is implicitly public static final and
 * each is a compile-time constant, so Java copies its value into each class that reads it, and
 * changing one needs those classes recompiled. The nested WS interfaces group the response codes
 * apart from the key names of the response fields.
 */
package com.braviren.trueyoga.api;

/**
 * Silences unused warnings for these constants, which are only read, if at all, from other
 * classes.
 */
@SuppressWarnings("unused")
public interface Config {
    public static final String PREF_NAME = "TRUEYOGA";

    /**
     * Base URLs for the service endpoint, two staging and five live; each ends with a slash, and
     * the ws_ operation names below begin without one.
     */
    public final static String BASE_URL_SG_STAGING 			= "https://test.api-sg.example/Service.svc/";
    public final static String BASE_URL_TW_STAGING 			= "https://test.api-tw.example/Service.svc/";
    public final static String BASE_URL 			        = "https://api-sg.example/Service.svc/";
    public final static String BASE_URL_MY 			        = "https://api-my.example/Service.svc/";
    public final static String BASE_URL_CN			        = "https://www.api-cn.example/Service.svc/";
    public final static String BASE_URL_TW			        = "https://www.api-tw.example/Service.svc/";
    public final static String BASE_URL_TH			        = "https://api-th.example/Service.svc/";
    
    /**
     * A separate set of base addresses with no Service.svc segment; two use plain http and one
     * uses https.
     */
    public final static String BASE_FITNESS_URL_SG          = "http://www.gym-sg.example/";
    public final static String BASE_FITNESS_URL_CN          = "http://www.gym-cn.example/";
    public final static String BASE_FITNESS_URL_TW          = "https://www.studio-tw.example/";
    
	public static final String LANGUAGE_ENGLISH = "english";
	public static final String LANGUAGE_CHINESE = "chinese";
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * A compile-time false, so an if on this flag in another class is dropped at compile time
	 * together with its branch; flipping it takes a rebuild of those classes.
	 */
	public static final boolean ON_STAGING      = false;
	
    /**
     * 
     * ============== WEB VIEW URL
     */
    public static final String WEB_FACILITIES           = "https://www.gym-web-tw.example/Clubs/Default.aspx";
    /**
     * Unlike the base URLs, these WEB_ values are complete page addresses, usable without a path
     * appended.
     */
    public static final String WEB_NEWS                 = "https://www.gym-web-tw.example/News/Announcement.aspx";
    public static final String WEB_PROMOTIONS           = "https://www.gym-web-tw.example/News/MemberSpecial.aspx";
    
    /**
     * 
     * ============== API MODULE
     */
    public static final String API_NEWS                 = "mobileapp/news";
    /**
     * The API_ paths contain a forward slash but no leading one, unlike the single-segment ws_
     * names further down.
     */
    public static final String API_PROMOTIONS           = "mobileapp/promotions";
    public static final String API_MAIN_BANNER          = "mobileapp/main-banner";
    public static final String API_SMALL_BANNER         = "mobileapp/small-banner";
    public static final String API_HISTORY_NOTIFICATION = "mobileapp/history";
    public static final String API_FACILITIES           = "mobileapp/facilities";
    public static final String API_ABOUT_US             = "mobileapp/aboutus";
    public static final String API_HEALTH_TIPS          = "mobileapp/health-tips";
    
    /**
     * 
     * ============== REST API SERVICE
     */
    public static final String GET_CLUB_NAME = "ws_GetClubLeftNavListing";
    /**
     * Service operation names, each starting with ws_; GET_PRIVILEGE and GET_PRIVILEGES hold the
     * same string.
     */
    public static final String GET_CLUB_TYPE = "ws_ClassCategory";
    public static final String GET_CLASS_DETAIL_DESC = "ws_ClassTypeDesc";
    
    // CLUB
    public static final String GET_FITNESS                  = "ws_GetFitnessListing";
    public static final String GET_FITNESS_DETAIL           = "ws_GetFitnessDetail";
    public static final String GET_MEMBER_LOGIN             = "ws_MemberLogin";
    public static final String GET_CLASS_SCHEDULE           = "ws_ClassScheduleList";
    public static final String GET_BOOK_CLASS               = "ws_BookClass";
    public static final String GET_BOOKED_CLASS             = "ws_GetMemberClassListing";
    public static final String GET_WAITING_LIST             = "ws_GetMemberWaitingList";
    public static final String GET_FREE_TRIAL               = "ws_PostFreeTrial";
    public static final String GET_REFER_FRIEND             = "ws_PostReferFriend";
    public static final String GET_PROMO                    = "ws_GetPromotionListing";
    public static final String GET_NEWS                     = "ws_GetNews";
    public static final String GET_PROMO_DETAILS            = "ws_GetPromotionDetail";
    public static final String GET_CLUB_LISTING             = "ws_GetClubListing";
    public static final String GET_CLUB_DETAIL_INFO         = "ws_GetClubDetailInfo";
    public static final String GET_PRIVILEGE                = "ws_GetPrivilegeListing";
    public static final String GET_HISTORY_LIST             = "ws_GetMemberBookingHistory";
    public static final String GET_FILTER_HISTORY_LIST      = "ws_GetMemberBookingHistoryFilterByDate";
    public static final String GET_PRIVILEGES               = "ws_GetPrivilegeListing";
    public static final String GET_PRIVILEGES_DETAIL        = "ws_GetPrivilegeDetail";
    public static final String GET_HEALTH_TIPS_LISTING      = "ws_GetHealthTipsListing";
    public static final String GET_HEALTH_TIPS_BANNER       = "ws_GetHealthTipsDetail";
    public static final String GET_CANCEL_CLASS             = "ws_CancelClass";
    public static final String GET_ABOUT                    = "ws_GetAboutUs";
    public static final String GET_BADGE_COUNT              = "ws_GetMemberBookedBadge";
    public static final String GET_NOT_SHOW                 = "ws_GetMemberBookedNoShow";
    public static final String GET_CONFIRMED_WAITINGLIST    = "ws_ConfirmedWaitingListClass";
    public static final String GET_CLUB_MAP                 = "ws_GetClubMap";
    public static final String GET_IMAGE_GALLERY            = "ws_GetClubGalleryList";
    
    /**
     * 
     * ============== SERVICE RESPONSE
     */
    static interface WS {
        /**
         * Member types of an interface are implicitly public and static, so these nested
         * interfaces are reachable as Config.WS.Response.Codes and Config.WS.Response.Parameters
         * without any modifier.
         */
        static interface Response {
            static interface Codes {
                static final int CUSTOM_ERROR    = 999;
                static final int SUCCESS         = 200;
            }

            static interface Parameters {
                static final String CODE    = "resp_stateCode";
                static final String MESSAGE = "resp_stateMsg";
            }
        }
    }
}
