/*
 * Wraps the app's REST API in one Volley client. Each public method fills a URL template with
 * baseUrl and its arguments, builds a request, adds it to the shared RequestQueue and reports back
 * through a NetworkListener's acceptResponse or onError. Reads mostly go through getGsonRequest,
 * which parses the reply into a requested class. Writes first serialize a model with Gson, then go
 * through postJsonRequest, postJsonArrayRequest, putJsonRequest, putJsonArrayRequest or
 * deleteJsonRequest. Login, instance and multipart calls build their own requests because they
 * store tokens, map special status codes or send byte parts. Error handlers report status 0 when
 * Volley has no network response, and most call ViewUtils.logUserOut on 401.
 */
package dk.velberel.bnet.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.api.requests.JsonArrayRequestWithNull;
import dk.velberel.bnet.api.requests.JsonObjectRequestWithNull;
import dk.velberel.bnet.api.requests.VolleyMultipartRequest;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.portfolio.Portfolio;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.childreport.ChildReport;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedItemFactory;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.NewMediaItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.holidayperiods.holidayperiods.AddCareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.indexcard.model.DynamicIndexcard;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.ConferenceAnswer;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.DebitorCreditInfoDto;
import dk.velberel.bnet.models.EmailNotificationSetting;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.PostSend;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.Survey;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.common.SimpleDateResponse;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.Institution;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.models.nemplads.SearchInfo;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.nemplads.TextWrapper;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.settings.ContactInfo;
import dk.velberel.bnet.models.settings.ContactInfoPermissions;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.pickup.dataobjects.PickupOverride;
import dk.velberel.bnet.pickup.models.PostPickupWeek;
import dk.velberel.bnet.pincode.GeneratePinCodeRequest;
import dk.velberel.bnet.pincode.GeneratePinCodeResponse;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.sharedmenu.dataobjects.DailyMessageData;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementModel;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods that take a NetworkListener return before the network call finishes, and their result
 * arrives only through that listener. getNewImageUrl, getNewImageThumbnailUrl and
 * getContactBookAttachmentUrl only format and return a string and send nothing. The URL templates
 * below are filled by String.format in argument order, so reordering a template's placeholders
 * means reordering the arguments at every call site that uses it.
 */
public class VolleyFeedHandles {
    // %s should be replaced by the base url
    // %d should be replaced by the userid
    public static final String FEED_URL = "%s/users/%d/feed?skip=%d&take=%d";
    /**
     * Same as FEED_URL plus a limittouser filter, filled as base, user id, skip, take and limit id
     * in that order. For example, user 5, skip 20, take 10 and limit 8 give
     * BASE/users/5/feed?skip=20&take=10&limittouser=8.
     */
    public static final String SPECIFIC_FEED_URL = "%s/users/%d/feed?skip=%d&take=%d&limittouser=%d";
    /**
     * The query key here is spelled limitToUser, while the feed, initfeed, stickies and
     * notifications templates use limittouser. getBulletinItems picks this template only when its
     * limit id is nonzero.
     */
    public static final String BULLETIN_LIMIT_TO_USER_URL = "%s/users/%d/bulletin?skip=%d&take=%d&limitToUser=%d";
    public static final String BULLETIN_URL = "%s/users/%d/bulletin?skip=%d&take=%d";
    /**
     * getInitFeedItems appends further ampersand-joined flags to this template, so the template
     * must keep its own question mark and query start.
     */
    public static final String INITFEED_URL = "%s/users/%d/initfeed?take=%d";
    public static final String INITSPECIFIC_FEED_URL = "%s/users/%d/initfeed?take=%d&limittouser=%d";
    public static final String PROFILE_URL = "%s/users/%d/profile";
    public static final String GET_PROFILE_PICTURE_URL = "%s/users/%d/profilepictureurl";
    public static final String STATUS_URL  = "%s/users/%d/status";
    public static final String PROFILE_PICTURE_URL = "%s/users/%d/profilepicture";
    public static final String PLAYDATE_URL = "%s/users/%d/playdate";
    public static final String PLAYDATE_ANSWER_URL = "%s/users/%d/playdate/%d/answer";
    public static final String DAILYMESSAGE_URL = "%s/users/%d/dailymessages";
    public static final String DEBITOR_CREDIT_INFO_URL = "%s/users/%d/DebtorCreditInfo";
    public static final String QUESTIONAIRE_ANSWER_URL = "%s/users/%d/questionnaries";
    public static final String QUESTIONAIRE_URL = "%s/users/%d/questionnaries";
    public static final String STICKIES_URL = "%s/users/%d/stickies";
    public static final String STICKIES_LIMIT_TO_USER_URL = "%s/users/%d/stickies?limittouser=%d";
    public static final String PLAYDATE_PLAYMATES_URL = "%s/users/%d/playdate/playmates";
    public static final String MEDIA_IMAGE_URL = "%s/Media/GetImageByIdAndType/%s/%s";
    public static final String NEW_IMAGE_GET_THUMB_URL = "%s/images/%d/thumbnailnew?makeReadyForGallery=%d";
    /**
     * The last slot is %s, so a boolean argument prints as true or false. See getNewImageUrl for a
     * filled example.
     */
    public static final String NEW_IMAGE_GET_URL = "%s/imagesNew/%d?maxResolution=%d&cacheCanBeDeleted=%s";
    public static final String NOTIFICATIONS_URL = "%s/users/%d/notifications";
    public static final String NOTIFICATIONS_LIMIT_TO_USER_URL = "%s/users/%d/notifications?limittouser=%d";
    public static final String NOTIFICATION_ADDRESS_URL = "%s/users/%d/notification";
    public static final String LOGIN_URL = "%s/auth/logon";
    public static final String CREDENTIALS_URL = "%s/auth/credentials";
    public static final String CHALLENGE_URL = "%s/auth/challenge";
    public static final String CHALLENGEV2_URL = "%s/auth/challengev2";
    public static final String GET_TEST_ERROR = "%s/voucher/TestError";
    /**
     * The user name goes into the path and the language code into the query exactly as they are
     * passed to String.format. getPasswordReset supplies both values.
     */
    public static final String PASSWORD_RESET = "%s/auth/passwordreset/%s?languagecode=%s";
    public static final String PLAYDATE_SINGLE_URL = "%s/playdate/%s/playdateitem";
    public static final String INVITATION_SINGLE_URL = "%s/activities/%s/invitationfeeditem";
    public static final String ACTIVITY_SINGLE_URL = "%s/activities/%s/activityfeeditem";
    public static final String ACTIVITY_ANSWERS_URL = "%s/activities/%d/answers";
    public static final String APPAPPROVALS_URL = "%s/users/%d/apps/approvals";
    public static final String SURVEY_SINGLE_URL = "%s/survey/%s/surveyitem";
    public static final String SURVEY_USER_ANSWERS_POST_URL = "%s/survey/useranswers";
    public static final String CHILD_REPORT_URL = "%s/users/%d/childreport";
    public static final String RELAYLOG_URL = "%s/users/%d/relaylogs";
    public static final String RELAYLOG_PUT_URL = "%s/users/%d/relaylogs/%d";
    public static final String CONTACTS_URL = "%s/users/%d/contacts";
    /**
     * Filled with the institution id first and then the user id, which becomes the limitToUser
     * query value.
     */
    public static final String INSTITUTION_CONTACTS_URL = "%s/contact/%d?limitToUser=%d";
    public static final String CONFERENCE_SINGLE_URL = "%s/conferences/%s/conferenceitem";
    public static final String CONFERENCE_ANSWERS_URL = "%s/conferences/%d/answers";
    public static final String INSTITUTION_OPENINGHOURS_URL = "%s/institutions/%d/openinghours";
    public static final String NEW_GALLERY_URL = "%s/users/%d/gallery";
    public static final String GALLERY_URL = "%s/users/%d/media?skip=%d&take=%d";
    /**
     * getCalendarData passes the date and the number of weeks as strings, and they are inserted
     * into the path verbatim.
     */
    public static final String CALENDAR_ITEMS_URL = "%s/calendar/calendaritems/%s/%s";
    public static final String DIARY_SINGLE_URL = "%s/calendar/details/%s/diary";
    public static final String MEALPLAN_SINGLE_URL = "%s/calendar/details/%s/mealplan";
    public static final String PICKUP_URL = "%s/users/%d/schedule";
    /**
     * PICKUP_WEEKS_URL and PICKUP_WEEKS hold the same pattern. putRollingWeek uses the first and
     * deleteRollingWeek the second, so editing one path leaves the other unchanged.
     */
    public static final String PICKUP_URL_EXPANDED = "%s/users/%d/schedule/expandedschedule/%d";
    public static final String PICKUP_WEEKS_URL = "%s/users/%d/schedule/weeks/%d";
    public static final String PICKUP_WEEKS = "%s/users/%d/schedule/weeks/%d";
    public static final String PICKUP_POST_WEEKS_URL = "%s/users/%d/schedule/weeks";
    public static final String PICKUP_WEEKS_ORDER_URL = "%s/users/%d/schedule/weeks/order";
    /**
     * Filled with the user id and then the override id. deleteScheduleOverride swaps its own
     * parameter order to match this template.
     */
    public static final String PICKUP_DELETE_OVERRIDE_URL = "%s/users/%d/schedule/overrides/%d";
    public static final String PICKUP_POST_OVERRIDE_URL = "%s/users/%d/schedule/overrides";
    /**
     * The second slot takes the proxy object id and the third the pin code type's toString()
     * value. Both are read from a GeneratePinCodeRequest in getPinCodeGenerationDate.
     */
    public static final String GENERATION_DATE_OF_PIN_CODE_URL = "%s/pincode/generationdate/%d/%s";
    public static final String GENERATE_NEW_PIN_CODE_URL = "%s/pincode/generate";
    public static final String PICKUP_PERSONS_URL = "%s/users/%d/schedule/pickuppersons/%d";
    public static final String ABSENCE_URL = "%s/users/%d/absence";
    public static final String ABSENCEDELETE_URL = "%s/absence/%d";
    /**
     * Page size is fixed at 20 here and in MAIL_SEARCH_URL, so callers choose only the folder and
     * the page number.
     */
    public static final String MAIL_URL = "%s/mails?mailfolder=%d&pagenumber=%d&pagesize=20";
    /**
     * The searchwords slot expects an already percent-encoded string.
     * getPostForMailboxWithSearchTerm passes Uri.encode output and places it between the folder id
     * and the page number.
     */
    public static final String MAIL_SEARCH_URL = "%s/mails?mailfolder=%d&searchwords=%s&pagenumber=%d&pagesize=20";
    public static final String MAIL_POST_URL = "%s/mails";
    public static final String MAIL_ID_URL = "%s/mails?id=%d";
    public static final String MAIL_READ_URL = "%s/mails?id=%d&mailOpened=true";
    /**
     * The destination folder comes before the mail id, which is why putMailMove passes
     * mailFolderId ahead of mailId.
     */
    public static final String MAIL_MOVE_URL = "%s/mails?destMailFolder=%d&id=%d";
    public static final String MAIL_UNDO_MOVE_URL = "%s/mails?id=%d&undo=1";
    public static final String UNREAD_MAIL_URL = "%s/mailsunread";
    /**
     * This template has only the base slot and fixed query values. getPostAddresses formats the
     * string resource R.string.address_book_url instead of this constant.
     */
    public static final String MAIL_ADDRESS_URL = "%s/addressbook?Dagtilbud=2&MyndighederVirksomheder=false&GlobalAddressBook=true";
    public static final String CHECK_IN_URL = "%s/users/%d/nemtjekind/checkin?institutionid=%d";
    public static final String CHECK_OUT_URL = "%s/users/%d/nemtjekind/checkout?institutionid=%d";
    /**
     * The two dates are inserted as the caller's strings, and includeWeekend as the text true or
     * false built in getInvoice.
     */
    public static final String INVOICE_USER_TIMES_URL = "%s/users/%d/nemtjekind/GetCheckInTimes?institutionId=%d&startDate=%s&endDate=%s&includeWeekend=%s";
    /**
     * The nemplads_ templates target the NemPladsMVCAPI path under the same base. Their date slots
     * receive yyyy-MM-dd strings that the nemplads_ methods format from Date values.
     */
    public static final String nemplads_getInstitutionTask = "%s/NemPladsMVCAPI/api/institution/getinstitution?objectid=%d";
    public static final String nemplads_getRelevantInstitutionsTask = "%s/NemPladsMVCAPI/api/institution/getrelevantinstitutions?childobjectid=%d&startdate=%s";
    public static final String nemplads_getInstitutionDetailsTask = "%s/NemPladsMVCAPI/api/Institution/GetInstitutionDetails?institutionIds=%d";
    public static final String nemplads_getSearchInfoTask = "%s/NemPladsMVCAPI/api/daycare/getsearchinfo?childobjectid=%d&startdate=%s";
    /**
     * enddate may receive the literal text null when no departure date is given, and soegtdate
     * receives the reservation end date. See nemplads_performEnrollmentTask.
     */
    public static final String nemplads_performEnrollmentTask = "%s/NemPladsMVCAPI/api/enrollment/enrollmentwithenddate?childobjectid=%d&institutionobjectid=%d&startdate=%s&enddate=%s&soegtdate=%s";
    public static final String nemplads_performCancellationTask = "%s/NemPladsMVCAPI/api/enrollment/cancelenrollment?childobjectid=%d&institutionobjectid=%d&startdate=%s";
    public static final String nemplads_performResignationTask = "%s/NemPladsMVCAPI/api/enrollment/resignationenrollment?childobjectid=%d&institutionobjectid=%d&startdate=%s&enddate=%s";
    /**
     * The second slot is a relative API path supplied by the caller as action, so the caller
     * chooses which NemPladsMVCAPI endpoint receives the notification.
     */
    public static final String nemplads_createDeleteNotificationTask = "%s/NemPladsMVCAPI/%s";
    public static final String nemplads_getEnrollmentsTask = "%s/NemPladsMVCAPI/api/daycare/getenrollments?childobjectid=%d";
    public static final String nemplads_getNotifications = "%s/NemPladsMVCAPI/api/notification/getnotifications?childobjectid=%d";
    public static final String nemplads_getTextTask = "%s/NemPladsMVCAPI/api/misc/gettext?texttype=%s";
    public static final String nemplads_getActionsTask = "%s/NemPladsMVCAPI/api/daycare/getrelevantactions?childobjectid=%d";
    public static final String nemplads_getMunicipalityProposesTask = "%s/NemPladsMVCAPI/api/municipality/getmunicipalityproposes?childobjectid=%d";
    /**
     * enddate may receive the literal text null when no end date is given. See nemplads_getOffers.
     */
    public static final String nemplads_getOffers = "%s/NemPladsMVCAPI/api/daycare/getoffers?childobjectid=%d&institutionobjectid=%d&startdate=%s&enddate=%s";
    public static final String HOLIDAY_PERIODS_URL = "%s/users/%d/holidayperiods";
    public static final String HOLIDAY_PERIODS_POST_URL = "%s/users/%d/holidayperiods/%d";
    public static final String VACATION_PERIODS_URL = "%s/users/%d/vacationperiods";
    public static final String VACATION_PERIODS_PUT_URL = "%s/users/%d/vacationperiods/%d";
    public static final String APPSINSTANCES_URL = "%s/apps/instances";
    public static final String GET_VOUCHER_TYPES = "%s/voucher/types";
    public static final String GET_VOUCHER_FORM = "%s/voucher/form";
    /**
     * These slots are %s, but callers pass ints, which %s prints in decimal. For example, 12 and
     * 34 give BASE/voucher/VoucherList/12/34. The same applies to the vaccination, contract and
     * portfolio templates that follow.
     */
    public static final String GET_VOUCHER_ITEMS = "%s/voucher/VoucherList/%s/%s";
    public static final String GET_VACCINATION_ITEMS = "%s/Vaccination/VaccinationList/%s/%s";
    public static final String GET_CONTRACT_SIGNING_ITEMS = "%s/Contract/ContractList/%s/%s";
    public static final String GET_PORTFOLIOS = "%s/Portfolio/GetPublishedPortfolioBooks/%s";
    /**
     * The last slot takes the index card name as a plain string, supplied by getDynamicIndexcard.
     */
    public static final String DYNAMICINDEXCARD_URL = "%s/users/%d/dynamicindexcard/%s";
    public static final String DYNAMICINDEXCARD_POST_URL = "%s/users/%d/dynamicindexcard";
    public static final String CONTACT_BOOK_MESSAGES_URL = "%s/ContactBook/GetContactBookByChildId?institutionId=%d&childId=%d";
    /**
     * Filled by getContactBookAttachmentUrl with the attachment id as text and the maximum width
     * as an int.
     */
    public static final String CONTACT_BOOK_ATTACHMENT_URL = "%s/contactbook/image/%s?maxWidth=%d";
    public static final String CONTACT_BOOK_MESSAGE_POST_URL = "%s/ContactBook/MultiPartFormContactBookMessage";
    public static final String CONTACT_BOOK_ATTACH_TO_POST_URL = "%s/ContactBook/AttachFileToContactBookMessage";
    public static final String CONTACT_BOOK_CHILD_LIST = "%s/ContactBook/GetLatestMessagesForProxyChildren";
    /**
     * Has two numeric path segments after users: the user id followed by the currently active
     * child id.
     */
    public static final String CONTACT_INFO_PERMISSIONS_URL = "%s/users/%d/%d/ContactInfoPermissions";
    public static final String CONTACT_INFO_URL = "%s/users/%d/contactinfo";
    public static final String AVAILABLE_USER_ROLES_URL = "%s/userrole/availableroles";
    public static final String CREATED_USER_ROLES_FOR_CHILD_URL = "%s/userrole/createduserrolesforchild/%d";
    public static final String EXISTING_USER_ROLES_URL = "%s/userrole/existinguserroles/%d";
    /**
     * The last slot takes the user role type value as text, as passed to
     * postTermsOfAgreementAccept.
     */
    public static final String TERMS_OF_AGREEMENT_ACCEPT_URL = "%s/users/%d/AcceptConditionsOfUse/%s";
    public static final String TEMRS_OF_AGREEMENT_ACCEPTED_URL = "%s/users/%d/AcceptedConditionsOfUse";
    public static final String CREATE_USER_ROLE_URL = "%s/userrole/createuserinrole";
    /**
     * The three %s slots take the user id, the user role id and the end date. The ints print in
     * decimal and the date string is used unchanged.
     */
    public static final String END_USER_ROLE_URL = "%s/userrole/enduserrole/%s/%s/%s";
    public static final String SUGGESTED_USER_ROLES = "%s/userrole/suggesteduserroles/%d/%d";
    /**
     * The childIds query is added at call time by getBadgesCount, one repeated parameter per
     * child.
     */
    public static final String BADGES_COUNT_URL = "%s/users/bagdecount/%d";
    public static final String TRANSLATION_AUTODETECT_LANAUGE = "%s/TranslateWithAutodetection";
    public static final String NOTIFICATION_EMAIL_URL = "%s/users/%d/mail/notification";
    public static final String ADD_ROLE_RELATION_TO_USER = "%s/userrole/addrelationtouser";
    /**
     * The two future-absence templates share a path and differ only in the fixed type value,
     * DayOff or Illness. Both are read as a single Boolean.
     */
    public static final String FUTURE_VACATION_URL = "%s/users/%d/absence/GetFutureAbsenceExists/?type=DayOff";
    public static final String FUTURE_ILLNESS_URL = "%s/users/%d/absence/GetFutureAbsenceExists/?type=Illness";

    /**
     * Resolves the signed-in user's profile without a user id. getMe is the only caller.
     */
    public static final String ME_URL = "%s/users/me";


    /**
     * Set once in both constructors and used as the first %s of every template. getGenericForm and
     * postGenericFormMultiPart are the exceptions, because they take a complete URL from the
     * caller.
     */
    public final String baseUrl;
    /**
     * Every request built in this class is added to this queue, and cancelRequest cancels by tag
     * on it.
     */
    public final RequestQueue queue;

    /**
     * This field stays null when the no-argument constructor is used. It is passed to
     * ViewUtils.logUserOut on 401 replies and read by getPostAddresses, getPasswordReset and the
     * 409 branch of getInstanceGuid. Those paths therefore need an instance created with the
     * Context constructor.
     */
    public Context context;

    /**
     * Holds the number of replies still outstanding for the current postDailyMessage or
     * postAbsence batch. Each reply decrements it, and the batch listener fires when it reaches 0.
     * Both methods overwrite it at the start, so one batch must finish before another batch of
     * either kind starts on the same instance.
     */
    public int count = 0;

    /**
     * Uses the pattern yyyy-MM-dd with the device's default time zone and locale. The nemplads_
     * methods create their own local formatter instead of using this field. SimpleDateFormat is
     * not thread-safe, so this shared instance must not be used from several threads at once.
     */
    public SimpleDateFormat nempladsDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Use this constructor whenever the instance may receive a 401 or call a method that reads
     * context. The request queue is taken from VolleySingleton.
     */
    public VolleyFeedHandles(Context context) {
        this.context = context;
        baseUrl = "https://api.daycare.example";
        queue = VolleySingleton.getInstance().getRequestQueue();
    }

    /**
     * This constructor leaves context null. See the context field for the calls that then receive
     * or dereference a null Context.
     */
    public VolleyFeedHandles() {
        baseUrl = "https://api.daycare.example";
        queue = VolleySingleton.getInstance().getRequestQueue();
    }

    /**
     * With 0 retries, DefaultRetryPolicy makes exactly one attempt, which times out after 50000 ms
     * (50 s). The backoff multiplier only scales the timeout of later retries, so it has no effect
     * with these values.
     */
    public static final int TIMEOUT_MS = 50000;
    public static final int RETRY_AMOUNT = 0;
    /**
     * GET requests built by getGsonRequest use this separate pair, so read and write timeouts can
     * be tuned independently. Both pairs currently hold the same values.
     */
    public static final int GET_TIMEOUT_MS = 50000;
    public static final int GET_RETRY_AMOUNT = 0;

    // HTTP GET Request
    // GsonRequest shortcut method for easy use
    private <T> GsonRequest<T> getGsonRequest(Class<T> tType, NetworkListener<T> listener, String url) {
        // Builds the GET request but does not enqueue it. Callers must pass the result to
        // queue.add themselves, optionally tagging it first, as getCalendarData does. On success,
        // the object of type T parsed by GsonRequest goes to acceptResponse unchanged.
        GsonRequest<T> gsonRequest = new GsonRequest<>(Request.Method.GET, url, tType, null,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        listener.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure, the listener receives the raw UTF-8 response body rather
                        // than Volley's message. It receives status 0 when the error carries no
                        // network response, as with a timeout or no connection. body stays null
                        // when there is no response data.
                        String body = null;
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;

                        //get response body and parse with appropriate encoding
                        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            try {
                                body = new String(volleyError.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // A 401 calls ViewUtils.logUserOut before the listener hears about it.
                        // That call has therefore already run by the time onError sees the 401.
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(body, statusCode);
                    }
                });
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT_MS, GET_RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return gsonRequest;
    }


    // HTTP POST Request
    // GsonRequest shortcut method for easy use
    private <T> void postJsonRequest(String url, final Class<T> ttype, JSONObject obj, final NetworkListener<T> listener) {
        String logString = "url: " + url;
        // POSTs obj, which callers such as postCheckIn and postTermsOfAgreementAccept leave null.
        // A JSON object reply is converted to ttype with GsonRequest.getGson(). A null reply from
        // JsonObjectRequestWithNull is forwarded as null, so listeners of this helper must accept
        // a null result.
        Request<JSONObject> sendRequest = new JsonObjectRequestWithNull(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            // The reply is converted by re-serializing the JSONObject to text and
                            // parsing it with Gson. ttype therefore has to be a class Gson can
                            // build from a JSON object.
                            T t = gson.fromJson(response.toString(), ttype);
                            listener.acceptResponse(t);
                        }else {
                            listener.acceptResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike getGsonRequest, this helper gives the listener
                        // volleyError.getMessage() rather than the body. That message is null for
                        // plain HTTP error replies, so listeners should branch on the status code.
                        String body = null;
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;

                        //get response body and parse with appropriate encoding
                        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            try {
                                body = new String(volleyError.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // A 401 calls ViewUtils.logUserOut before onError runs, just as in
                        // getGsonRequest.
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                });
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    // HTTP POST Request
    // GsonRequest shortcut method for easy use
    private <T> void postNoStatus401JsonRequest(String url, final Class<T> ttype, JSONObject obj, final NetworkListener<T> listener) {
        String logString = "url: " + url;
        // Behaves like postJsonRequest, except that a 401 does not call ViewUtils.logUserOut.
        // postChallenge uses it, so a 401 from the challenge endpoint reaches its listener with no
        // other effect.
        Request<JSONObject> sendRequest = new JsonObjectRequestWithNull(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T t = gson.fromJson(response.toString(), ttype);
                            listener.acceptResponse(t);
                        }else {
                            listener.acceptResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String body = null;
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;

                        //get response body and parse with appropriate encoding
                        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            try {
                                body = new String(volleyError.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The listener gets Volley's message and the status, 0 when there is no
                        // network response.
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                });

        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    // HTTP POST Request
    // GsonRequest shortcut method for easy use on an array
    private <T> void postJsonArrayRequest(String url, final Class<T> ttype, JSONArray arr, final NetworkListener<T> listener) {
        String logString = "url: " + url;
        // Follows the same flow as postJsonRequest, but sends a JSON array body and expects a JSON
        // array reply, which Gson converts to ttype. postSurveyUserAnswerModels and
        // postCareRequirements call it with String.class.
        Request<JSONArray> sendRequest = new JsonArrayRequestWithNull(Request.Method.POST, url, arr,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T t = gson.fromJson(response.toString(), ttype);
                            listener.acceptResponse(t);
                        }else {
                            listener.acceptResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                });
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    // HTTP PUT Request
    // GsonRequest shortcut method for easy use on an array
    private <T> void putJsonArrayRequest(String url, final Class<T> ttype, JSONArray arr, final NetworkListener<T> listener) {
        String logString = "url: " + url;
        // This is the PUT counterpart of postJsonArrayRequest, with the same reply conversion and
        // error handling. putVacationPeriod is its caller.
        Request<JSONArray> sendRequest = new JsonArrayRequestWithNull(Request.Method.PUT, url, arr,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T t = gson.fromJson(response.toString(), ttype);
                            listener.acceptResponse(t);
                        } else {
                            listener.acceptResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                });
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    // HTTP PUT Request
    // JsonObjectRequest shortcut method for easy use
    private void putJsonRequest(String url, JSONObject obj, boolean useCustomCancelTag, final NetworkListener<JSONObject> listener) {
        // Unlike the POST helpers, this one does not convert the reply. The listener gets whatever
        // JSONObject JsonObjectRequestWithNull delivers, so every caller passes a JSONObject
        // listener.
        Request<JSONObject> sendRequest = new JsonObjectRequestWithNull(Request.Method.PUT, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                });
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // RequestQueue.cancelAll(tag) compares tags by reference, and string literals are
        // interned. Requests tagged here are therefore dropped only by cancelRequest with the same
        // literal uncancelable. Every call site in this class passes true.
        if (useCustomCancelTag) {
            sendRequest.setTag("uncancelable");
        }
        queue.add(sendRequest);
    }

    // HTTP DELETE Request
    // GsonRequest shortcut method for easy use
    private void deleteJsonRequest(String url, JSONObject obj, boolean useCustomCancelTag, final NetworkListener<String> listener) {
        // Sends a DELETE with an optional JSON body. Every caller here passes null and puts all
        // ids in the URL.
        Request<JSONObject> sendRequest = new JsonObjectRequestWithNull(Request.Method.DELETE, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The success handler ignores the reply body and always reports the fixed
                        // string delete, so listeners learn only that the DELETE succeeded.
                        listener.acceptResponse("delete");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        // Errors carry Volley's message and the status, 0 without a response,
                        // after a logout on 401.
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                });
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (useCustomCancelTag) {
            sendRequest.setTag("uncancelable");
        }
        queue.add(sendRequest);
    }

    // ----------------- FEED API ----------------- //

    // HTTP GET getFeedItems
    public void getFeedItems(final int userId, int skip, int take, final NetworkListener<List<IFeedItem>> listener) {
        // Each array element becomes an IFeedItem through FeedItemFactory.getFeedItem, in server
        // order, and an empty array yields an empty list. For example, skip 20 and take 10 ask for
        // items 21 to 30, the third page of ten.
        String url = String.format(FEED_URL, baseUrl, userId, skip, take);
        Request<JsonArray> gsonRequest = new GsonRequest<>(Request.Method.GET, url, JsonArray.class, null,
                new Response.Listener<JsonArray>() {
                    @Override
                    public void onResponse(JsonArray response) {
                        List<IFeedItem> items = new ArrayList<>();
                        for (JsonElement element : response) {
                            items.add(FeedItemFactory.getFeedItem(element));
                        }
                        listener.acceptResponse(items);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(volleyError.getMessage(), statusCode);

                    }
                });
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This request uses the non-GET timeout pair rather than getGsonRequest's GET pair. Both
        // pairs currently amount to one 50 s attempt.
        queue.add(gsonRequest);
    }

    // HTTP GET getFeedItems limited to a user
    public void getFeedItems(final int userId, int skip, int take, final NetworkListener<List<IFeedItem>> listener, final int limitToUser) {
        // This overload differs only by the trailing limitToUser argument, which selects
        // SPECIFIC_FEED_URL. Parsing and error handling match the unfiltered overload.
        String url = String.format(SPECIFIC_FEED_URL, baseUrl, userId, skip, take, limitToUser);
        Request<JsonArray> gsonRequest = new GsonRequest<>(Request.Method.GET, url, JsonArray.class, null,
                new Response.Listener<JsonArray>() {
                    @Override
                    public void onResponse(JsonArray response) {
                        List<IFeedItem> items = new ArrayList<>();
                        for (JsonElement element : response) {
                            items.add(FeedItemFactory.getFeedItem(element));
                        }
                        listener.acceptResponse(items);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(volleyError.getMessage(), statusCode);

                    }
                });
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(gsonRequest);
    }


    // HTTP GET getBulletins
    // getBulletingsSubRoutine shortcut method for easy use
    private void getBulletingsSubRoutine(String url, final NetworkListener<List<IFeedItem>> handler) {
        // getBulletinItems uses this helper for both URL variants. It turns the array into
        // IFeedItem objects the same way the feed calls do.
        Request<JsonArray> gsonRequest = new GsonRequest<>(Request.Method.GET, url, JsonArray.class, null,
                new Response.Listener<JsonArray>() {
                    @Override
                    public void onResponse(JsonArray response) {
                        List<IFeedItem> items = new ArrayList<>();
                        for (JsonElement element : response) {
                            items.add(FeedItemFactory.getFeedItem(element));
                        }
                        // The listener receives one list per request. It holds exactly one factory
                        // result per element of the reply.
                        handler.acceptResponse(items);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        handler.onError(volleyError.getMessage(), statusCode);

                    }
                });
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(gsonRequest);
    }

    // HTTP GET getBulletinItems
    public void getBulletinItems(final int userId, int skip, int take, int limitToUserId, final NetworkListener<List<IFeedItem>> handler) {
        // A limitToUserId of 0 means no filter, and only a nonzero id switches to
        // BULLETIN_LIMIT_TO_USER_URL. For example, user 5, skip 0, take 10 and limit 0 give
        // BASE/users/5/bulletin?skip=0&take=10, and limit 8 adds &limitToUser=8.
        String url = String.format(BULLETIN_URL, baseUrl, userId, skip, take);
        if (limitToUserId != 0) {
            url = String.format(BULLETIN_LIMIT_TO_USER_URL, baseUrl, userId, skip, take, limitToUserId);
        }
        getBulletingsSubRoutine(url, handler);
    }

    // HTTP GET getCalendarData
    public void getCalendarData(String date, String numberOfWeeks, final NetworkListener<CalendarDay[]> listener) {
        // Both arguments are strings that go into the path as given. The reply is parsed as an
        // array of CalendarDay.
        Request<CalendarDay[]> sendRequest = getGsonRequest(CalendarDay[].class, listener, String.format(CALENDAR_ITEMS_URL, baseUrl, date, numberOfWeeks));
        // This tag lets cancelRequest("getCalendarData") drop pending calendar requests. Because
        // tags are compared by reference, the cancel call must use the same literal.
        sendRequest.setTag("getCalendarData");
        queue.add(sendRequest);
    }

    public void getMediaImageUrl(String imageId, NemBornMediaType type) {
    }


    // ----------------- FEED API END ----------------- //


    // ----------------- USERS API ----------------- //


    // HTTP GET getInitFeedItems
    public void getInitFeedItems(final int userId, int take, final NetworkListener<InitFeedItem> listener) {
        // The URL is built in steps: the template, then a fixed includehealth=true, then the two
        // Config flags as their string values. For example, user 5 and take 10 start as
        // BASE/users/5/initfeed?take=10 and then gain
        // &includehealth=true&includeSurveys=...&includeContactBookStickies=....
        String url = String.format(INITFEED_URL, baseUrl, userId, take);
        url = url + "&includehealth=true";
        url = url + "&includeSurveys="+ Config.hasSurveys;
        url = url + "&includeContactBookStickies="+Config.hasContactBook;
        Request<InitFeedItem> sendRequest = getGsonRequest(InitFeedItem.class, listener, url);
        queue.add(sendRequest);
    }

    // HTTP GET getInitFeedItems limited to a user
    public void getInitFeedItems(final int userId, int take, final NetworkListener<InitFeedItem> listener, final int limitToUser) {
        // The limited overload sends none of the include flags that the unlimited overload
        // appends. Only take and limittouser go into its query.
        String url = String.format(INITSPECIFIC_FEED_URL, baseUrl, userId, take, limitToUser);
        Request<InitFeedItem> sendRequest = getGsonRequest(InitFeedItem.class, listener, url);
        queue.add(sendRequest);
    }



    // HTTP GET getMe
    public void getMe(final NetworkListener<Profile> listener) {
        // Uses the users/me path, so no user id is needed. The reply is parsed as a Profile.
        Request<Profile> sendRequest = getGsonRequest(Profile.class, listener, String.format(ME_URL, baseUrl));
        queue.add(sendRequest);
    }

    // HTTP GET getUserProfile
    public void getProfile(final int userId, final NetworkListener<Profile> listener) {
        // Parses the same Profile class as getMe, but for an explicit user id.
        Request<Profile> sendRequest = getGsonRequest(Profile.class, listener, String.format(PROFILE_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getVoucherTypes
    public void getVoucherTypes(final NetworkListener<FormListItemModel[]> listener) {
        // The voucher, vaccination and contract lists all parse into FormListItemModel arrays, so
        // one list view model can serve them.
        Request<FormListItemModel[]> sendRequest = getGsonRequest(FormListItemModel[].class, listener, String.format(GET_VOUCHER_TYPES, baseUrl));
        queue.add(sendRequest);
    }

    // HTTP GET getVoucherItems
    public void getVoucherItems(final int userId, final int childId, final NetworkListener<FormListItemModel[]> listener) {
        // userId and childId fill the two %s path slots in that order.
        Request<FormListItemModel[]> sendRequest = getGsonRequest(FormListItemModel[].class, listener, String.format(GET_VOUCHER_ITEMS, baseUrl, userId, childId));
        queue.add(sendRequest);
    }

    // HTTP GET getVaccinationDocumenationItems
    public void getVaccinationDocumenationItems(final int userId, final int childId, final NetworkListener<FormListItemModel[]> listener) {
        Request<FormListItemModel[]> sendRequest = getGsonRequest(FormListItemModel[].class, listener, String.format(GET_VACCINATION_ITEMS, baseUrl, userId, childId));
        queue.add(sendRequest);
    }

    // HTTP GET getContractSigningItems
    public void getContractSigningItems(final int userId, final int institutionUserId, final NetworkListener<FormListItemModel[]> listener) {
        // institutionUserId fills the second path slot, where the voucher and vaccination calls
        // put a child id.
        Request<FormListItemModel[]> sendRequest = getGsonRequest(FormListItemModel[].class, listener, String.format(GET_CONTRACT_SIGNING_ITEMS, baseUrl, userId, institutionUserId));
        queue.add(sendRequest);
    }

    // HTTP GET getPortfolios
    public void getPortfolios(final int userId, final NetworkListener<Portfolio[]> listener) {
        Request<Portfolio[]> sendRequest = getGsonRequest(Portfolio[].class, listener, String.format(GET_PORTFOLIOS, baseUrl, userId));
        queue.add(sendRequest);
    }

    public void getGenericForm(String url, final NetworkListener<GenericForm> listener) {
        // The caller supplies the complete URL, so baseUrl is not applied here. The reply is
        // parsed as a GenericForm.
        Request<GenericForm> sendRequest = getGsonRequest(GenericForm.class, listener, url);
        queue.add(sendRequest);
    }


    // HTTP GET getUserProfileImageUrl
    public void getProfileUrl(final int userId, final NetworkListener<String> listener) {
        // Gson parses the reply into a String, so the endpoint has to return a JSON string value.
        Request<String> sendRequest = getGsonRequest(String.class, listener, String.format(GET_PROFILE_PICTURE_URL, baseUrl, userId));
        queue.add(sendRequest);
    }



    // HTTP POST postCheckIn
    public void postCheckIn(int userId, int institutionId, final NetworkListener<String> listener) {
        // Sends a POST with no body. Both ids travel in the URL, and the reply goes through
        // postJsonRequest's conversion with String.class.
        String url = String.format(CHECK_IN_URL, baseUrl, userId, institutionId);
        postJsonRequest(url, String.class, null, listener);
    }


    // HTTP POST postCheckOut
    public void postCheckOut(int userId, int institutionId, final NetworkListener<String> listener) {
        // Mirrors postCheckIn, but targets the checkout path.
        String url = String.format(CHECK_OUT_URL, baseUrl, userId, institutionId);
        postJsonRequest(url, String.class, null, listener);
    }


    // HTTP GET getStatus
    public void getStatus(final int userId, final NetworkListener<Status> listener) {
        Request<Status> sendRequest = getGsonRequest(Status.class, listener, String.format(STATUS_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // ----------------- USERS API END ----------------- //

    // ----------------- DEBITOR CREDIT INFO API ----------------- //

    // HTTP GET getDebitorCreditInfo
    public void getDebitorCreditInfo(final int userId, final NetworkListener<DebitorCreditInfoDto> listener) {
        // Reads from the same path that postDebitorCreditInfo writes to. The reply is parsed as a
        // DebitorCreditInfoDto.
        Request<DebitorCreditInfoDto> sendRequest = getGsonRequest(DebitorCreditInfoDto.class, listener, String.format(DEBITOR_CREDIT_INFO_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP POST DebitorCreditInfo
    public void postDebitorCreditInfo (DebitorCreditInfoDto creditInfoDto, int userId, final NetworkListener<String> listener){
        // Serializes the DTO with GsonRequest.getGson() and re-parses it into a JSONObject for
        // Volley. If re-parsing throws, the exception is printed, no request is sent and the
        // listener is never called. The same rule holds for the other serialize-then-send methods
        // below, unless noted otherwise.
        String url = String.format(DEBITOR_CREDIT_INFO_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(creditInfoDto);
        try {
            postJsonRequest(url, String.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // ----------------- DAILYMESSAGES API ----------------- //

    // HTTP GET getDailyMessages
    public void getDailyMessages(final int userId, final NetworkListener<DailyMessage[]> listener) {
        Request<DailyMessage[]> sendRequest = getGsonRequest(DailyMessage[].class, listener, String.format(DAILYMESSAGE_URL, baseUrl, userId));
        queue.add(sendRequest);
    }


    // POST postDailyMessage
    public void postDailyMessage(DailyMessageData[] datas, final NetworkListener<String> listener) {
        // Fans out one POST per item, each to that item's own user path, and reports to the caller
        // once, when the last reply arrives, whether it is a success or an error. Whichever reply
        // completes last decides the outcome. For example, with 3 items whose replies arrive as
        // success, error, success, the caller gets acceptResponse("").
        Gson gson = GsonRequest.getGson();

        // An empty array sets count to 0 and sends nothing, so the listener is never called in
        // that case.
        count = datas.length;
        for (DailyMessageData data : datas) {
            String jsonString = gson.toJson(data);
            // If JSON conversion fails, object stays null and the POST still goes out, with a null
            // body.
            JSONObject object = null;
            try {
                object = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postJsonRequest(String.format(DAILYMESSAGE_URL, baseUrl, data.UserId), String.class, object, new NetworkListener<String>() {
                @Override
                public void acceptResponse(String message) {
                    // count is decremented before the test, so the callback that brings it to 0 is
                    // the one that notifies the caller.
                    count--;
                    if (count == 0) {
                        listener.acceptResponse("");
                    }
                }

                @Override
                public void onError(String error, int statusCode) {
                    count--;
                    // Earlier errors are dropped. Only an error on the final reply reaches the
                    // caller, with that reply's message and status.
                    if (count == 0) {
                        listener.onError(error, statusCode);
                    }
                }
            });
        }
    }

    public void deleteDailyMessage(DailyMessage message) {
        // Deletes a daily message by posting an empty Message for the same user and date through
        // postDailyMessage, as a one-item batch. It therefore also overwrites count.
        DailyMessageData data = new DailyMessageData();
        data.Message = "";
        data.UserId = message.UserId;
        data.date = message.Date;

        DailyMessageData[] dataArr = {data};

        // Success and all errors other than 401 are ignored here, so callers get no confirmation.
        postDailyMessage(dataArr, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String message) {}

            @Override
            public void onError(String error, int statusCode) {
                if (statusCode == 401) {
                    ViewUtils.logUserOut(context);
                }
            }
        });
    }


    // ----------------- DAILYMESSAGES API END ----------------- //


    // ----------------- PROFILE PICTURE API ----------------- //

    public void putPicture(int userId, byte[] array, final NetworkListener<NetworkResponse> listener) {
        // Sends the bytes as a multipart PUT with one part named avatar, file name userId.jpg and
        // type image/jpeg. For example, user 42 uploads 42.jpg. Callers should pass JPEG bytes to
        // match the declared type.
        final int id = userId;
        final byte[] file = array;
        String url = String.format(PROFILE_PICTURE_URL, baseUrl, id);
        Request<NetworkResponse> sendRequest = new VolleyMultipartRequest(Request.Method.PUT, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        listener.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                }) {
            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                String imagename = id + ".jpg";
                // The part key avatar and the file name are the only metadata sent with the bytes.
                // The method supplies no getParams fields.
                params.put("avatar", new DataPart(imagename, file, "image/jpeg"));

                return params;
            }
        };
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }
    // ----------------- PROFILE PICTURE API END ----------------- //

    // ----------------- PLAYDATE API ----------------- //

    // HTTP GET getPlayMates
    public void getPlayMates(final int userId, final NetworkListener<PlaydatePerson[]> listener) {
        // Parses the reply into an array of PlaydatePerson for the given user.
        Request<PlaydatePerson[]> sendRequest = getGsonRequest(PlaydatePerson[].class, listener, String.format(PLAYDATE_PLAYMATES_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getPlaydate
    public void getPlaydate(final String checkDate, final NetworkListener<PlaydateInvitation> listener) {
        // checkDate is inserted as the playdate path segment before playdateitem.
        Request<PlaydateInvitation> sendRequest = getGsonRequest(PlaydateInvitation.class, listener, String.format(PLAYDATE_SINGLE_URL, baseUrl, checkDate));
        queue.add(sendRequest);
    }

    // HTTP GET getPlaydates
    public void getPlaydates(final int userId, final NetworkListener<PlaydateInvitation[]> listener) {
        Request<PlaydateInvitation[]> sendRequest = getGsonRequest(PlaydateInvitation[].class, listener, String.format(PLAYDATE_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP PUT putPlaydate
    public void putPlaydate(PlaydateAnswer answer, int userId, int playdateId, final NetworkListener<JSONObject> listener) {
        // PUTs the serialized answer to the playdate's answer path. The listener receives the raw
        // JSONObject reply.
        String url = String.format(PLAYDATE_ANSWER_URL, baseUrl, userId, playdateId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(answer);
        try {
            putJsonRequest(url, new JSONObject(jsonString), true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP POST postPlaydate
    public void postPlaydateInvitation(PlaydateInvitationCreate invitation, final NetworkListener<String> listener) {
        // The user path segment is filled from invitation.HostChildId rather than from a separate
        // user id parameter.
        String url = String.format(PLAYDATE_URL, baseUrl, invitation.HostChildId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(invitation);
        try {
            postJsonRequest(url, String.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------- PLAYDATE API END ----------------- //


    // ----------------- GALLERY API ----------------- //

    // HTTP GET getGalleryItems
    public void getGalleryItems(final int userId, int skip, int take, final NetworkListener<MediaItem[]> listener) {
        // Pages through the older media endpoint with skip and take. getNewGalleryItems uses a
        // separate path without paging.
        Request<MediaItem[]> sendRequest = getGsonRequest(MediaItem[].class, listener, String.format(GALLERY_URL, baseUrl, userId, skip, take));
        queue.add(sendRequest);
    }

    // ----------------- GALLERY API END ----------------- //

    // ----------------- DISMISSAL API ----------------- //

    // HTTP GET getAvailableUserRoles
    public void getAvailableUserRoles(final NetworkListener<TranslatedUserRoleTypeModel[]> listener) {
        // Parses the available roles as TranslatedUserRoleTypeModel objects.
        Request<TranslatedUserRoleTypeModel[]> sendRequest = getGsonRequest(TranslatedUserRoleTypeModel[].class, listener, String.format(AVAILABLE_USER_ROLES_URL, baseUrl));
        queue.add(sendRequest);
    }

    public void getAvailableUserRolesOld(final NetworkListener<String[]> listener) {
        // Hits the same endpoint as getAvailableUserRoles but parses the reply into String[]. Gson
        // can fill that only from an array of JSON strings.
        Request<String[]> sendRequest = getGsonRequest(String[].class, listener, String.format(AVAILABLE_USER_ROLES_URL, baseUrl));
        queue.add(sendRequest);
    }

    // HTTP POST postUserRole
    public void postUserRole(CreateUserRoleRequest createUserRoleRequest, final NetworkListener<String> listener) {
        // Uses a plain new Gson() rather than GsonRequest.getGson(), so adapters or naming rules
        // registered on that shared instance do not shape this body.
        String url = String.format(CREATE_USER_ROLE_URL, baseUrl);
        Gson gson = new Gson();
        String jsonString = gson.toJson(createUserRoleRequest);
        try {
            postJsonRequest(url, String.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP PUT putEndUserRole
    public void putEndUserRole(int userId, int userRoleId, String endDate, final NetworkListener<JSONObject> listener) {
        // Sends no body. The user id, role id and end date all travel in the path, with endDate
        // inserted exactly as the caller formatted it.
        String url = String.format(END_USER_ROLE_URL, baseUrl, userId, userRoleId, endDate);
        putJsonRequest(url, null, true, listener);
    }

    // HTTP GET getChildCreatedRoles
    public void getChildCreatedRoles(int userId, final NetworkListener<RoleUserModel[]> listener) {
        // Parses the reply into RoleUserModel[], the same type getExistingUserRoles reads from a
        // different path.
        Request<RoleUserModel[]> sendRequest = getGsonRequest(RoleUserModel[].class, listener, String.format(CREATED_USER_ROLES_FOR_CHILD_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getExistingUserRoles
    public void getExistingUserRoles(int userId, final NetworkListener<RoleUserModel[]> listener) {
        Request<RoleUserModel[]> sendRequest = getGsonRequest(RoleUserModel[].class, listener, String.format(EXISTING_USER_ROLES_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getSuggestedAccessRoleUsers
    public void getSuggestedAccessRoleUsers(final int instutuionId, final int callingUserId, final NetworkListener<BasicRoleUserModel[]> listener) {
        // The institution id comes first in the path, then the calling user's id.
        Request<BasicRoleUserModel[]> sendRequest = getGsonRequest(BasicRoleUserModel[].class, listener, String.format(SUGGESTED_USER_ROLES, baseUrl, instutuionId, callingUserId));
        queue.add(sendRequest);
    }

    //POST postRoleRelationToUser
    public void postRoleRelationToUser(AddAdditionalRelationToUserRequest addAdditionalRelationToUserRequest, final NetworkListener<String> listener) {
        // Also serializes with a plain Gson instance, like postUserRole.
        String url = String.format(ADD_ROLE_RELATION_TO_USER, baseUrl);
        Gson gson = new Gson();
        String jsonString = gson.toJson(addAdditionalRelationToUserRequest);
        try {
            postJsonRequest(url, String.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP POST postTermsOfAgreementAccept
    public void postTermsOfAgreementAccept(int userId, String userRoleTypeEnum, final NetworkListener<String> listener) {
        // Sends no body. The user id and the role type both travel in the path.
        String url = String.format(TERMS_OF_AGREEMENT_ACCEPT_URL, baseUrl, userId, userRoleTypeEnum);
        postJsonRequest(url, String.class, null, listener);
    }

    public void getAcceptedTermsOfAgreement(int userId, final NetworkListener<TermsOfAgreementModel> listener) {
        // Parses the reply as a TermsOfAgreementModel for the given user.
        Request<TermsOfAgreementModel> sendRequest = getGsonRequest(TermsOfAgreementModel.class, listener, String.format(TEMRS_OF_AGREEMENT_ACCEPTED_URL, baseUrl, userId));
        queue.add(sendRequest);
    }


    // ----------------- NOTIFICATIONS API ----------------- //

    // HTTP GET getNotifications
    public void getNotifications(final int userId, final NetworkListener<NotificationFeedItem[]> listener) {
        // The two overloads differ only by limitToUserId, which selects
        // NOTIFICATIONS_LIMIT_TO_USER_URL.
        Request<NotificationFeedItem[]> sendRequest = getGsonRequest(NotificationFeedItem[].class, listener, String.format(NOTIFICATIONS_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getNotifications
    public void getNotifications(final int userId, int limitToUserId, final NetworkListener<NotificationFeedItem[]> listener) {
        Request<NotificationFeedItem[]> sendRequest = getGsonRequest(NotificationFeedItem[].class, listener, String.format(NOTIFICATIONS_LIMIT_TO_USER_URL, baseUrl, userId, limitToUserId));
        queue.add(sendRequest);
    }
    // ----------------- NOTIFICATIONS API END ----------------- //


    // ----------------- STICKIES API ----------------- //

    // HTTP GET getStcickies
    public void getStickies(final int userId, final NetworkListener<StickyFeedItem[]> listener) {
        // The two getStickies overloads mirror the notification pair: the second adds a
        // limittouser query.
        Request<StickyFeedItem[]> sendRequest = getGsonRequest(StickyFeedItem[].class, listener, String.format(STICKIES_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getStickies specific user
    public void getStickies(final int userId, int limitToUserId, final NetworkListener<StickyFeedItem[]> listener) {
        Request<StickyFeedItem[]> sendRequest = getGsonRequest(StickyFeedItem[].class, listener, String.format(STICKIES_LIMIT_TO_USER_URL, baseUrl, userId, limitToUserId));
        queue.add(sendRequest);
    }

    // ----------------- STICKIES API END ----------------- //

    // ---------------- TRANSLATION API ------------------ //

    public void translate(TranslationRequest translationRequest, final NetworkListener<TranslationResponse> listener) {
        // POSTs the request serialized with plain Gson. The reply is converted into a
        // TranslationResponse, and a null reply is passed on as null.
        String url = String.format(TRANSLATION_AUTODETECT_LANAUGE, baseUrl);
        Gson gson = new Gson();
        String jsonString = gson.toJson(translationRequest);
        try {
            postJsonRequest(url, TranslationResponse.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------------- TRANSLATION API END ---------------- //

    // ----------------- QUESTIONAIRE API ----------------- //

    // HTTP GET getQuestionnaire
    public void getQuestionnaire(final int userId, final NetworkListener<Questionnaire[]> listener) {
        // QUESTIONAIRE_URL and QUESTIONAIRE_ANSWER_URL hold the same pattern, so the GET here and
        // the PUT in putQuestionaireAnswer use one path.
        Request<Questionnaire[]> sendRequest = getGsonRequest(Questionnaire[].class, listener, String.format(QUESTIONAIRE_URL, baseUrl, userId));
        queue.add(sendRequest);
    }


    // HTTP PUT putQuestionaireAnswer
    public void putQuestionaireAnswer(int userId, PutQuestionaireAnswer answer, final NetworkListener<JSONObject> listener) {
        // PUTs the serialized answer. The listener gets the raw JSONObject reply, and the request
        // is tagged uncancelable.
        String url = String.format(QUESTIONAIRE_ANSWER_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(answer);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jsonstring = jsonObject.toString();
            putJsonRequest(url, jsonObject, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // ----------------- QUESTIONAIRE API END ----------------- //



    // ----------------- LOGIN API ----------------- //


    // HTTP POST postLogin
    public void postLogin(final String userName, final String password, String instanceId, final NetworkListener<String> listener) {

        // Builds the body by hand with Username, Password and InstanceGuid keys instead of
        // serializing a model.
        String url = String.format(LOGIN_URL, baseUrl);

        JSONObject jsonObject= new JSONObject();

        try {
            jsonObject.put("Username", userName);
            jsonObject.put("Password", password);
            jsonObject.put("InstanceGuid", instanceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonstring = jsonObject.toString();


        Request<JSONObject> loginRequest = new JsonObjectRequestWithNull(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success requires a SessionToken string in the reply. It is stored
                            // with VolleySingleton.getInstance().setToken before the listener
                            // hears "logged in", so the token is already set when the listener
                            // runs. If the key is missing, the JSONException is printed and the
                            // listener is never called.
                            VolleySingleton.getInstance().setToken(response.getString("SessionToken"));

                            String logString = "token: " + VolleySingleton.getInstance().getToken();
                            listener.acceptResponse("logged in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures pass the decoded UTF-8 body and the status to the listener. No
                        // logout happens on 401 here, so a rejected login reaches the caller
                        // unchanged.
                        String body = null;
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;

                        //get response body and parse with appropriate encoding
                        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            try {
                                body = new String(volleyError.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        volleyError.printStackTrace();
                        listener.onError(body, statusCode);
                    }
                });
        // These literal values equal TIMEOUT_MS and RETRY_AMOUNT: a single 50 s attempt.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(loginRequest);
    }


    // HTTP PUT putUserCredentials
    public void putUserCredentials(String userName, String password, final NetworkListener<String> listener) {

        // Sends Username and Password in a PUT. Unlike the login calls, it reads no token from the
        // reply.
        String url = String.format(CREDENTIALS_URL, baseUrl);

        JSONObject jsonObject= new JSONObject();

        try {
            jsonObject.put("Username", userName);
            jsonObject.put("Password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Request<JSONObject> credentialsRequest = new JsonObjectRequestWithNull(Request.Method.PUT, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String logString;
                        // A null reply becomes an empty string, and any other reply is passed on
                        // as its JSON text, so the listener always receives a non-null String.
                        if (response == null) {
                            logString = "";
                        } else {
                            logString = response.toString();
                        }
                        listener.acceptResponse(logString);
                        }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        //get status code here
                        if(volleyError != null && volleyError.networkResponse !=null) {
                            volleyError.printStackTrace();
                            listener.onError(getBody(volleyError), volleyError.networkResponse.statusCode);
                        } else {
                            listener.onError(volleyError != null ? volleyError.getMessage() : null, 0);
                        }
                    }
                });
        credentialsRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(credentialsRequest);

    }

    private String getBody(VolleyError volleyError) {
        // Decodes the error body as UTF-8 and prints the error's stack trace. Returns null when
        // the error has no response data.
        String body = null;
        //get status code here
        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;

        //get response body and parse with appropriate encoding
        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                body = new String(volleyError.networkResponse.data,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        volleyError.printStackTrace();
        return body;
    }

    // HTTP POST postChallenge
    public void postChallenge(final String userName, final String password, final Boolean useEmail, final NetworkListener<ActivationType> listener) {

        // Uses the v2 challenge path and adds UseEmail to the credentials. The reply is converted
        // to ActivationType.
        String url = String.format(CHALLENGEV2_URL, baseUrl);

        JSONObject jsonObject= new JSONObject();

        try {
            jsonObject.put("Username", userName);
            jsonObject.put("Password", password);
            jsonObject.put("UseEmail", useEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonstring = jsonObject.toString();

        // Goes through postNoStatus401JsonRequest, so a 401 here is reported to the listener and
        // never leads to ViewUtils.logUserOut.
        postNoStatus401JsonRequest(url, ActivationType.class, jsonObject, listener);
    }


    // HTTP PUT putChallenge
    public void putChallenge(final String userName, final String password, final String oneTimeCode, final NetworkListener<String> listener) {

        // Sends the one-time code with a PUT to the v1 challenge path, together with the same
        // username and password.
        String url = String.format(CHALLENGE_URL, baseUrl);

        JSONObject jsonObject= new JSONObject();

        try {
            jsonObject.put("Username", userName);
            jsonObject.put("Password", password);
            jsonObject.put("OneTimeCode", oneTimeCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonstring = jsonObject.toString();

        Request<JSONObject> loginRequest = new JsonObjectRequestWithNull(Request.Method.PUT, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stores the SessionToken exactly as postLogin does. A reply without
                            // that key is printed and leaves the listener uncalled.
                            VolleySingleton.getInstance().setToken(response.getString("SessionToken"));
                            String logString = "token: " + VolleySingleton.getInstance().getToken();
                            listener.acceptResponse("logged in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every failure is reported with the fixed text failed login plus the
                        // status. Unlike postLogin, a 401 here also calls ViewUtils.logUserOut
                        // first.
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError("failed login", statusCode);
                    }
                });
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(loginRequest);
    }
    // ----------------- LOGIN API END ----------------- //


    // ----------------- SETTINGS API ----------------- //

    // HTTP POST postNotificationToken
    public void postNotificationToken(String token, int userId, final NetworkListener<String> listener) {
        // Posts token as DeviceId and repeats userId in the body. The device name from
        // ViewUtils.getDeviceName goes in Comment, and DeviceType is sent as the number 0.
        String url = String.format(NOTIFICATION_ADDRESS_URL, baseUrl, userId);

        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("DeviceId", token);
            jsonObject.put("UserId", userId);
            jsonObject.put("Comment", ViewUtils.getDeviceName());
            jsonObject.put("DeviceType", 0);
            String jsonstring = jsonObject.toString();
            postJsonRequest(url, String.class, jsonObject, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP GET getNotificationSettings
    public void getEmailNotificationSettings(int userId, final NetworkListener<EmailNotificationSetting> listener) {
        // GET and PUT share NOTIFICATION_EMAIL_URL and the EmailNotificationSetting shape.
        Request<EmailNotificationSetting> sendRequest = getGsonRequest(EmailNotificationSetting.class, listener, String.format(NOTIFICATION_EMAIL_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP PUT putNotificationSettings
    public void putEmailNotificationSettings(int userId, EmailNotificationSetting setting, final NetworkListener<JSONObject> listener) {
        String url = String.format(NOTIFICATION_EMAIL_URL, baseUrl, userId);

        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(setting);
        try {
            // Serializes the setting with GsonRequest.getGson() and PUTs it tagged uncancelable.
            // The listener gets the raw JSONObject reply.
            putJsonRequest(url, new JSONObject(jsonString), true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------- SETTINGS API END ----------------- //

    // ----------------- ACTIVITY API ----------------- //

    // HTTP GET getActivity
    public void getActivity(final String activityId, final NetworkListener<ActivityFeedItem> listener) {
        // Parses the reply into an ActivityFeedItem for the given activity id string.
        Request<ActivityFeedItem> sendRequest = getGsonRequest(ActivityFeedItem.class, listener, String.format(ACTIVITY_SINGLE_URL, baseUrl, activityId));
        queue.add(sendRequest);
    }
    // ----------------- ACTIVITY API END ----------------- //


    // ----------------- INVITATION API ----------------- //
    // HTTP GET getInvitation
    public void getInvitation(final String invitationId, final NetworkListener<ActivityFeedItem> listener) {
        // Parses into the same ActivityFeedItem class as getActivity. Only the path segment
        // differs.
        Request<ActivityFeedItem> sendRequest = getGsonRequest(ActivityFeedItem.class, listener, String.format(INVITATION_SINGLE_URL, baseUrl, invitationId));
        queue.add(sendRequest);
    }

    // HTTP PUT putActivityAnswer
    public void putActivityAnswer(final int activityId, final List<ActivityAnswer> answers, final NetworkListener<JSONObject> listener) {
        // Runs on a new background thread and returns at once. One PUT per answer is enqueued,
        // with a 500 ms pause after each. Three answers are therefore enqueued at about 0, 0.5 and
        // 1.0 s, and the thread ends near 1.5 s.
        final String url = String.format(ACTIVITY_ANSWERS_URL, baseUrl, activityId);

        new Thread() {
            @Override
            public void run() {
                for (final ActivityAnswer answer : answers) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Body fields are read through the answer's getters, so this JSON shape is
                        // set here and not by Gson field names.
                        jsonObject.put("UserId", answer.getUserId());
                        jsonObject.put("Attending", answer.isAttending());
                        jsonObject.put("AdditionalAttendees", answer.getAdditionalAttendees());
                        jsonObject.put("Comment", answer.getComment());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String jsonstring = jsonObject.toString();

                    // The same listener is handed to every PUT, so it is called once per answer
                    // reply, not once for the whole batch.
                    putJsonRequest(url, jsonObject, true, listener);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    // ----------------- INVITATION API END ----------------- //

    // ----------------- CONFERENCE API ----------------- //
    // HTTP GET getConference
    public void getConference(final String activityId, final NetworkListener<ConferenceFeedItem> listener) {
        Request<ConferenceFeedItem> sendRequest = getGsonRequest(ConferenceFeedItem.class, listener, String.format(CONFERENCE_SINGLE_URL, baseUrl, activityId));
        queue.add(sendRequest);
    }

    // HTTP PUT putConferenceAnswer
    public void putConferenceAnswer(final int conferenceId, final List<ConferenceAnswer> answers, final NetworkListener<JSONObject> listener) {
        // Sends one PUT per answer back to back on the calling thread, with no pause, unlike
        // putActivityAnswer. The shared listener is again called once per reply.
        String url = String.format(CONFERENCE_ANSWERS_URL, baseUrl, conferenceId);

        // Formats TimeslotStart in the device's default time zone with pattern
        // yyyy-MM-dd'T'HH:mm:ss. The text carries no zone offset and no milliseconds.
        SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        for (ConferenceAnswer answer : answers) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ChildId", answer.getChildId());
                jsonObject.put("CancelBooking", answer.isCancelBooking());
                jsonObject.put("TimeslotStart", isoDate.format(answer.getTimeslotStart()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonstring = jsonObject.toString();

            // Every answer goes to the same conference URL. Only the body distinguishes the child
            // and the time slot.
            putJsonRequest(url, jsonObject, true, listener);
        }
    }

    // ----------------- CONFERENCE API END ----------------- //

    // ----------------- INSTITUTION API ----------------- //

    // HTTP GET getOpeningHours
    public void getOpeningHours(int id, final NetworkListener<InstitutionOpeningHours> listener) {
        // Parses the reply into an InstitutionOpeningHours object for the given institution id.
        Request<InstitutionOpeningHours> sendRequest = getGsonRequest(InstitutionOpeningHours.class, listener, String.format(INSTITUTION_OPENINGHOURS_URL, baseUrl, id));
        queue.add(sendRequest);
    }

    // ----------------- INSTITUTION API END ----------------- //

    // ----------------- DIARY API ----------------- //

    // HTTP GET getDiary
    public void getDiary(final String activityId, final NetworkListener<DiaryFeedItem> listener) {
        // The diary and meal plan calls take an id string in the calendar details path and parse
        // the reply into their own feed item classes.
        Request<DiaryFeedItem> sendRequest = getGsonRequest(DiaryFeedItem.class, listener, String.format(DIARY_SINGLE_URL, baseUrl, activityId));
        queue.add(sendRequest);
    }

    // ----------------- DIARY API END ----------------- //

    // ----------------- CHILDREPORT API ----------------- //
    // HTTP GET getChildrenReports
    public void getChildReports(final int userId, final NetworkListener<ChildReport[]> listener) {
        // Parses the reply into a ChildReport array for the given user.
        Request<ChildReport[]> sendRequest = getGsonRequest(ChildReport[].class, listener, String.format(CHILD_REPORT_URL, baseUrl, userId));
        queue.add(sendRequest);
    }
    // ----------------- CHILDREPORT API END ----------------- //


    // ----------------- MEALPLAN API ----------------- //

    // HTTP GET getMealPlan
    public void getMealPlan(final String activityId, final NetworkListener<MealPlanFeedItem> listener) {
        Request<MealPlanFeedItem> sendRequest = getGsonRequest(MealPlanFeedItem.class, listener, String.format(MEALPLAN_SINGLE_URL, baseUrl, activityId));
        queue.add(sendRequest);
    }

    // ----------------- MEALPLAN API END ----------------- //


    // ----------------- SURVEY API ----------------- //

    // HTTP GET getSurvey
    public void getSurvey(final String activityId, final NetworkListener<Survey> listener) {
        // Parses the reply into a Survey for the given id string.
        Request<Survey> sendRequest = getGsonRequest(Survey.class, listener, String.format(SURVEY_SINGLE_URL, baseUrl, activityId));
        queue.add(sendRequest);
    }

    // HTTP POST postSurveyUserAnswerModels
    public void postSurveyUserAnswerModels(ArrayList<SurveyUserAnswerModel> answers, final NetworkListener<String> listener) {
        // Serializes the whole answer list as one JSON array and posts it in a single request
        // through postJsonArrayRequest.
        String url = String.format(SURVEY_USER_ANSWERS_POST_URL, baseUrl);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(answers);
        try {
            postJsonArrayRequest(url, String.class, new JSONArray(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------- SURVEY API END ----------------- //


    // ----------------- PICKUP API ----------------- //

    // HTTP GET getSchedule
    public void getSchedule(final int userId, final NetworkListener<Schedule> listener) {
        // getSchedule and getExpandedSchedule both parse into Schedule. The expanded variant adds
        // a child id path segment.
        Request<Schedule> sendRequest = getGsonRequest(Schedule.class, listener, String.format(PICKUP_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP GET getExpandedSchedule
    public void getExpandedSchedule(final int userId, final int childId, final NetworkListener<Schedule> listener) {
        Request<Schedule> sendRequest = getGsonRequest(Schedule.class, listener, String.format(PICKUP_URL_EXPANDED, baseUrl, userId, childId));
        queue.add(sendRequest);
    }

    // HTTP POST postWeekPickupPlan
    public void postWeekPickupPlan(PostPickupWeek postPickupWeek, int UserId, final NetworkListener<PostPickupWeek> listener) {
        // The reply JSON is converted into a PostPickupWeek for the listener.
        String url = String.format(PICKUP_POST_WEEKS_URL, baseUrl, UserId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(postPickupWeek);
        try {
            postJsonRequest(url, PostPickupWeek.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP PUT putRollingWeek
    public void putRollingWeek(int rollingWeekId, int userId, PostPickupWeek rollingWeek, final NetworkListener<JSONObject> listener) {
        // The week id goes into the path after the user id, even though it is the method's first
        // parameter.
        String url = String.format(PICKUP_WEEKS_URL, baseUrl, userId, rollingWeekId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(rollingWeek);
        try {
            putJsonRequest(url, new JSONObject(jsonString), true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP PUT putWeekOrder
    public void putWeekOrder(int userId, List<Integer> intOfWeeks, final NetworkListener<JSONObject> listener) {
        // Wraps the id list under an Order key, so [3, 1, 2] becomes {"Order":[3,1,2]}, and PUTs
        // it to the order path.
        String url = String.format(PICKUP_WEEKS_ORDER_URL, baseUrl, userId);

        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(intOfWeeks);

        try {
            JSONArray array = new JSONArray(jsonString);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Order", array);

            putJsonRequest(url, jsonObject, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP DELETE deleteRollingWeek
    public void deleteRollingWeek(int userId, int rollingWeekId, final NetworkListener<String> listener) {
        // Sends a DELETE to the same pattern that putRollingWeek PUTs to, with user id then week
        // id. The listener gets the fixed string delete.
        String url = String.format(PICKUP_WEEKS, baseUrl, userId, rollingWeekId);
        deleteJsonRequest(url, null, true, listener);
    }

    // HTTP DELETE deleteScheduleOverride
    public void deleteScheduleOverride(int overrideId, int userId, final NetworkListener<String> listener) {
        // Parameters arrive as overrideId then userId, but the URL wants the user id first, so the
        // format arguments are swapped.
        String url = String.format(PICKUP_DELETE_OVERRIDE_URL, baseUrl, userId, overrideId);
        String logString = "deleting: " + url;
        deleteJsonRequest(url, null, true, listener);
    }

    // HTTP GET getPickupPersons
    public void getPickupPersons(int userId, int childId, final NetworkListener<PickupOptionsContainer> listener) {
        // Parses the reply into a PickupOptionsContainer for the given user and child.
        Request<PickupOptionsContainer> sendRequest = getGsonRequest(PickupOptionsContainer.class, listener, String.format(PICKUP_PERSONS_URL, baseUrl, userId, childId));
        queue.add(sendRequest);
    }

    // HTTP GET getPinCodeGenerationDate
    public void getPinCodeGenerationDate(GeneratePinCodeRequest generatePinCodeRequest, final NetworkListener<SimpleDateResponse> listener) {
        // Reads ProxyObjectId and the PinCodeType's toString() from the request object into the
        // path. Nothing is sent in a body.
        Request<SimpleDateResponse> sendRequest = getGsonRequest(SimpleDateResponse.class, listener, String.format(GENERATION_DATE_OF_PIN_CODE_URL, baseUrl, generatePinCodeRequest.ProxyObjectId, generatePinCodeRequest.PinCodeType.toString()));

        queue.add(sendRequest);
    }

    // HTTP POST postGenerateNewPinCode
    public void postGenerateNewPinCode(GeneratePinCodeRequest generatePinCodeRequest, final NetworkListener<GeneratePinCodeResponse> listener) {
        // Serializes the request with plain Gson. The reply is converted into
        // GeneratePinCodeResponse.
        String url = String.format(GENERATE_NEW_PIN_CODE_URL, baseUrl);

        Gson gson = new Gson();
        String jsonString = gson.toJson(generatePinCodeRequest);
        try {
            postJsonRequest(url, GeneratePinCodeResponse.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP POST postPickupOverride
    public void postPickupOverride(PickupOverride pickupOverride, int UserId, final NetworkListener<PickupOverride> listener) {
        // POSTs the serialized override. The reply is converted back into a PickupOverride.
        String url = String.format(PICKUP_POST_OVERRIDE_URL, baseUrl, UserId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(pickupOverride);
        try {
            postJsonRequest(url, PickupOverride.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------- PICKUP API END ----------------- //


    // POST postAbsence
    public void postAbsence(AbsenceData[] datas, final NetworkListener<AbsenceData> listener) {
        // Uses the same fan-out and counting as postDailyMessage and shares the count field with
        // it. The caller's listener gets the AbsenceData from whichever reply brings count to 0,
        // or that reply's error. An empty array sends nothing and never calls back.
        Gson gson = GsonRequest.getGson();

        count = datas.length;
        for (AbsenceData data : datas) {
            String jsonString = gson.toJson(data);
            JSONObject object = null;
            try {
                object = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each item is posted to the absence path of its own UserId, so one batch can cover
            // several users.
            postJsonRequest(String.format(ABSENCE_URL, baseUrl, data.UserId), AbsenceData.class, object, new NetworkListener<AbsenceData>() {
                @Override
                public void acceptResponse(AbsenceData absenceData) {
                    count--;
                    if (count == 0) {
                        listener.acceptResponse(absenceData);
                    }
                }

                @Override
                public void onError(String s, int statusCode) {
                    count--;
                    if (count == 0) {
                        listener.onError(s, statusCode);
                    }
                }
            });
        }
    }

    // HTTP GET getIllnessHistory
    public void getIllnessHistory(int userId, final NetworkListener<Illness[]> listener) {
        // Appends ?type=Illness to ABSENCE_URL, which has no query of its own, so a question mark
        // is the right separator.
        String url = String.format(ABSENCE_URL, baseUrl, userId);
        Request<Illness[]> sendRequest = getGsonRequest(Illness[].class, listener, url + "?type=Illness");
        queue.add(sendRequest);
    }

    public void getHasFutureVacation(int userId, final NetworkListener<Boolean> listener) {
        // Parses the reply as a single Boolean saying whether a future absence of that type
        // exists.
        Request<Boolean> sendRequest = getGsonRequest(Boolean.class, listener, String.format(FUTURE_VACATION_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    public void getHasFutureIllness(int userId, final NetworkListener<Boolean> listener) {
        Request<Boolean> sendRequest = getGsonRequest(Boolean.class,listener, String.format(FUTURE_ILLNESS_URL, baseUrl, userId));
        queue.add(sendRequest);
    }


    // HTTP GET getVacationHistory
    public void getVacationHistory(int userId, final NetworkListener<Vacation[]> listener) {
        String url = String.format(ABSENCE_URL, baseUrl, userId);
        // Same path as getIllnessHistory, with type=DayOff. The reply is parsed into Vacation
        // objects.
        Request<Vacation[]> sendRequest = getGsonRequest(Vacation[].class, listener, url + "?type=DayOff");
        queue.add(sendRequest);
    }

    // HTTP DELETE deleteAbsense
    public void deleteAbsense(int userId, final NetworkListener<String> listener) {
        // Sends a DELETE to BASE/absence/ followed by the integer argument. The listener gets the
        // fixed string delete.
        String url = String.format(ABSENCEDELETE_URL, baseUrl, userId);
        deleteJsonRequest(url, null, true, listener);
    }

    // HTTP GET getHolidayPeriods
    public void getHolidayPeriods(int userId, final NetworkListener<HolidayPeriod[]> listener) {
        // Parses the reply into a HolidayPeriod array for the given user.
        String url = String.format(HOLIDAY_PERIODS_URL, baseUrl, userId);
        Request<HolidayPeriod[]> sendRequest = getGsonRequest(HolidayPeriod[].class, listener, url);
        queue.add(sendRequest);
    }

    // HTTP POST postCareRequirements
    public void postCareRequirements(List<AddCareRequirements> requirements, int userId, int proxyObjectId, final NetworkListener<String> listener) {
        // Turns the requirement list into one JSON array and posts it to the holiday period path
        // of the given proxy object.
        String url = String.format(HOLIDAY_PERIODS_POST_URL, baseUrl, userId, proxyObjectId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(requirements);
        try {
            postJsonArrayRequest(url, String.class, new JSONArray(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP GET getVacationPeriods
    public void getVacationPeriods(int userId, final NetworkListener<VacationPeriodWrapper[]> listener) {
        // Parses the reply into VacationPeriodWrapper objects.
        String url = String.format(VACATION_PERIODS_URL, baseUrl, userId);
        Request<VacationPeriodWrapper[]> sendRequest = getGsonRequest(VacationPeriodWrapper[].class, listener, url);
        queue.add(sendRequest);
    }

    // HTTP PUT putVacationPeriod
    public void putVacationPeriod(int userId, int vacationId, List<VacationPeriodDayModel> days, final NetworkListener<String> listener) {
        // PUTs all day models as one JSON array through putJsonArrayRequest. The reply is
        // converted with String.class.
        String url = String.format(VACATION_PERIODS_PUT_URL, baseUrl, userId, vacationId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(days);
        try {
            putJsonArrayRequest(url, String.class, new JSONArray(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ----------------- MAIL API ----------------- //

    // HTTP GET getPostForMailbox
    public void getPostForMailbox(int mailFolderId, int page, final NetworkListener<PostMessage[]> listener) {
        // Fetches one page of 20 mails from the given folder.
        String url = String.format(MAIL_URL, baseUrl, mailFolderId, page);
        Request<PostMessage[]> sendRequest = getGsonRequest(PostMessage[].class, listener, url);
        queue.add(sendRequest);
    }

    // HTTP GET getPostForMailboxWithSearchTerm
    public void getPostForMailboxWithSearchTerm(int mailFolderId, int page, String searchTerm, final NetworkListener<PostMessage[]> listener) {
        // Percent-encodes the search term with Uri.encode before insertion, so "school trip"
        // becomes school%20trip and spaces or ampersands cannot break the query.
        String url = String.format(MAIL_SEARCH_URL, baseUrl, mailFolderId, Uri.encode(searchTerm), page);
        Request<PostMessage[]> sendRequest = getGsonRequest(PostMessage[].class, listener, url);
        queue.add(sendRequest);
    }

    // HTTP POST postSendPost
    public void postSendPost(PostSend send, final NetworkListener<String> listener) {
        // POSTs the serialized message to the plain mails path.
        String url = String.format(MAIL_POST_URL, baseUrl);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(send);
        try {
            postJsonRequest(url, String.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP DELETE deleteMail
    public void deleteMail(int mailId, final NetworkListener<String> listener) {
        // Uses the same ?id= URL as postReplyForward. Only the HTTP method differs.
        String url = String.format(MAIL_ID_URL, baseUrl, mailId);
        deleteJsonRequest(url, null, true, listener);
    }


    // HTTP POST postReplyForward
    public void postReplyForward(PostSend send, int mailId, final NetworkListener<String> listener) {
        // POSTs the message to the existing mail's id URL instead of the plain mails path used by
        // postSendPost.
        String url = String.format(MAIL_ID_URL, baseUrl, mailId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(send);
        try {
            postJsonRequest(url, String.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP PUT putMailRead
    public void putMailRead(int mailId, final NetworkListener<JSONObject> listener) {
        // Sends no body. mailOpened=true in the query carries the request.
        String url = String.format(MAIL_READ_URL, baseUrl, mailId);
        putJsonRequest(url, null, true, listener);
    }

    // HTTP PUT putMailMove
    public void putMailMove(int mailId, int mailFolderId, final NetworkListener<JSONObject> listener) {
        // Sends no body. The destination folder and the mail id travel in the query.
        String url = String.format(MAIL_MOVE_URL, baseUrl, mailFolderId, mailId);
        putJsonRequest(url, null, true, listener);
    }

    // HTTP PUT putMailUndo
    public void putMailUndo(int mailId, final NetworkListener<JSONObject> listener) {
        // Sends no body. undo=1 in the query identifies this as the undo call for the given mail
        // id.
        String url = String.format(MAIL_UNDO_MOVE_URL, baseUrl, mailId);
        putJsonRequest(url, null, true, listener);
    }

    public void getUnreadMailCount(int id, final NetworkListener<Integer> listener) {
        // Parses the reply as a single Integer.
        Request<Integer> sendRequest = getGsonRequest(Integer.class, listener, String.format(UNREAD_MAIL_URL, baseUrl));
        queue.add(sendRequest);
    }

    public void getPostAddresses(final NetworkListener<PostAddress[]> listener) {
        // Formats the string resource R.string.address_book_url with baseUrl, so the address book
        // path comes from resources. context must be non-null here.
        Request<PostAddress[]> sendRequest = getGsonRequest(PostAddress[].class, listener, String.format(context.getString(R.string.address_book_url), baseUrl));
        queue.add(sendRequest);
    }
    // ----------------- MAIL API END ----------------- //

    // ----------------- NEM TJEK IND API ----------------- //

    public void getInvoice(int userId, int institutionId, String checkInDate, String checkOutDate, boolean includeWeekend, final NetworkListener<CheckInContractOverviewTimeItem> listener) {
        // Converts the boolean to the text true or false. The two date strings go into the query
        // unchanged.
        String includeWeekendString = includeWeekend ? "true" : "false";
        String url = String.format(INVOICE_USER_TIMES_URL, baseUrl, userId, institutionId, checkInDate, checkOutDate, includeWeekendString);
        Request<CheckInContractOverviewTimeItem> sendRequest = getGsonRequest(CheckInContractOverviewTimeItem.class, listener, url);
        queue.add(sendRequest);
    }
    // ----------------- NEM TJEK IND API END ----------------- //


    // ----------------- NEM PLADS API ----------------- //

    public void nemplads_getNotifications(int childId, final NetworkListener<Notification[]> listener) {
        // Parses the reply into a Notification array for the child.
        Request<Notification[]> sendRequest = getGsonRequest(Notification[].class, listener, String.format(nemplads_getNotifications, baseUrl, childId));
        queue.add(sendRequest);
    }

    public void nemplads_getTextTask(TextTypes getTextType, final NetworkListener<TextWrapper> listener) {
        // The TextTypes value is sent as its toString() text.
        Request<TextWrapper> sendRequest = getGsonRequest(TextWrapper.class, listener, String.format(nemplads_getTextTask, baseUrl, getTextType.toString()));
        queue.add(sendRequest);
    }

    public void nemplads_getActionsTask(int childId, final NetworkListener<Action[]> listener) {
        Request<Action[]> sendRequest = getGsonRequest(Action[].class, listener, String.format(nemplads_getActionsTask, baseUrl, childId));
        queue.add(sendRequest);
    }

    public void nemplads_getEnrollmentsTask(int childId, final NetworkListener<Enrollment[]> listener) {
        Request<Enrollment[]> sendRequest = getGsonRequest(Enrollment[].class, listener, String.format(nemplads_getEnrollmentsTask, baseUrl, childId));
        queue.add(sendRequest);
    }

    public void nemplads_createDeleteNotification(Notification notification, final NetworkListener<Answer> listener, String action) {
        // action is appended after NemPladsMVCAPI/ as a relative path. Unlike the other
        // serialize-then-send methods here, a serialization failure is reported to the listener as
        // onError with status 400.
        String url = String.format(nemplads_createDeleteNotificationTask, baseUrl, action);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(notification);
        try {
            postJsonRequest(url, Answer.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError("Serilizing Error", 400);
        }
    }

    public void nemplads_getRelevantInstitutions(int childId, Date gettingIntonstitutionDate, final NetworkListener<Institution[]> listener) {
        // Formats the date locally as yyyy-MM-dd in the default time zone before it goes into the
        // query.
        SimpleDateFormat nemplads_format = new SimpleDateFormat("yyyy-MM-dd");
        String date = nemplads_format.format(gettingIntonstitutionDate);
        Request<Institution[]> sendRequest = getGsonRequest(Institution[].class, listener, String.format(nemplads_getRelevantInstitutionsTask, baseUrl, childId, date));
        queue.add(sendRequest);
    }

    public void nemplads_getInstitutionTask(int id, final NetworkListener<Institution> listener) {
        Request<Institution> sendRequest = getGsonRequest(Institution.class, listener, String.format(nemplads_getInstitutionTask, baseUrl, id));
        queue.add(sendRequest);
    }

    public void nemplads_getSearchInfoTask(int childId, Date searchDate, final NetworkListener<SearchInfo> listener) {
        SimpleDateFormat nemplads_format = new SimpleDateFormat("yyyy-MM-dd");
        String formatSearchDate = nemplads_format.format(searchDate);
        Request<SearchInfo> sendRequest = getGsonRequest(SearchInfo.class, listener, String.format(nemplads_getSearchInfoTask, baseUrl, childId, formatSearchDate));
        queue.add(sendRequest);
    }

    public void nemplads_getInstitutionDetailsTask(int id, final NetworkListener<InstitutionDetails[]> listener) {
        Request<InstitutionDetails[]> sendRequest = getGsonRequest(InstitutionDetails[].class, listener, String.format(nemplads_getInstitutionDetailsTask, baseUrl, id));
        queue.add(sendRequest);
    }

    public void nemplads_performEnrollmentTask(int childId, int institutionId, Date startDate, Date departureDate, Date reservationEndDate, final NetworkListener<Answer> listener) {
        SimpleDateFormat popFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null departureDate is sent as the literal text null in enddate. startDate and
        // reservationEndDate are formatted unconditionally, so both must be non-null.
        // reservationEndDate fills the soegtdate slot.
        String enrollment = departureDate == null ? "null" : popFormat.format(departureDate);

        String myParam = String.format(nemplads_performEnrollmentTask, baseUrl, childId, institutionId, popFormat.format(startDate), enrollment, popFormat.format(reservationEndDate));
        // Sends the enrollment as a GET through getGsonRequest and parses the reply as an Answer.
        Request<Answer> enrollmentRequest = getGsonRequest(Answer.class, listener, myParam);
        queue.add(enrollmentRequest);
    }


    public void nemplads_performResignationTask(int childId, int institutionId, Date startDay, Date departureDate, final NetworkListener<Answer> listener) {
        // Both dates are formatted unconditionally, so neither may be null.
        SimpleDateFormat nemplads_format = new SimpleDateFormat("yyyy-MM-dd");
        Request<Answer> cancellationRequest = getGsonRequest(Answer.class, listener, String.format(nemplads_performResignationTask, baseUrl, childId, institutionId, nemplads_format.format(startDay), nemplads_format.format(departureDate)));
        queue.add(cancellationRequest);
    }

    public void nemplads_performCancellationTask(int childId, int institutionId, Date arrivalDate, final NetworkListener<Answer> listener) {
        // Only the arrival date is sent, formatted as yyyy-MM-dd into the startdate slot.
        SimpleDateFormat nemplads_format = new SimpleDateFormat("yyyy-MM-dd");
        Request<Answer> cancellationRequest = getGsonRequest(Answer.class, listener, String.format(nemplads_performCancellationTask, baseUrl, childId, institutionId, nemplads_format.format(arrivalDate)));
        queue.add(cancellationRequest);
    }

    public void nemplads_getOffers(int objectId, int institutionObjectId, Date institutionStartDate, Date institutionEndDate, final NetworkListener<Offer[]> listener) {
        SimpleDateFormat popFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null end date becomes the literal text null, while the start date must be non-null.
        String offers = institutionEndDate == null ? "null" : popFormat.format(institutionEndDate);

        Request<Offer[]> gkuRequest = getGsonRequest(Offer[].class, listener, String.format(nemplads_getOffers, baseUrl, objectId, institutionObjectId, popFormat.format(institutionStartDate), offers));
        queue.add(gkuRequest);
    }

    public void nemplads_getMunicipalityProposesTask(int objectId, final NetworkListener<MunicipalityPropose> listener) {

        // Parses the reply as a single MunicipalityPropose for the child.
        Request<MunicipalityPropose> gkuRequest = getGsonRequest(MunicipalityPropose.class, listener, String.format(nemplads_getMunicipalityProposesTask, baseUrl, objectId));
        queue.add(gkuRequest);
    }

    // ----------------- NEM PLADS API END ----------------- //


    // ----------------- APP API ----------------- //
    // HTTP POST postInstanceGuid
    public void postInstanceGuid(final String approvalName, String instanceGuid, final NetworkListener<String> listener) {

        // The user id comes from Profile.getInstance().id rather than a parameter, so the URL uses
        // whatever id that singleton currently holds.
        String url = String.format(APPAPPROVALS_URL, baseUrl, Profile.getInstance().id);

        JSONObject jsonObject= new JSONObject();

        try {
            jsonObject.put("ApprovalName", approvalName);
            jsonObject.put("InstanceGuid", instanceGuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonstring = jsonObject.toString();

        // POSTs the ApprovalName and InstanceGuid body through postJsonRequest, so a 401 here logs
        // the user out.
        postJsonRequest(url, String.class, jsonObject, listener);
    }
    // ----------------- APP API END ----------------- //

    // ----------------- APP API ----------------- //
    // HTTP POST getInstanceGuid

    public void getInstanceGuid(final NetworkListener<String> listener) {

        // POSTs with a null body and reads InstanceGuid from the reply.
        String url = String.format(APPSINSTANCES_URL, baseUrl);

        JSONObject jsonObject = null;


        Request<JSONObject> instanceRequest = new JsonObjectRequestWithNull(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If InstanceGuid is missing, the exception is printed and the
                            // listener is never called.
                            String guid = response.getString("InstanceGuid");
                            listener.acceptResponse(guid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();


                        // A 409 is turned into the localized text
                        // R.string.login_error_username_exists, which needs context. Other
                        // failures pass Volley's message and the status, 0 without a response. No
                        // logout happens on 401 here.
                        if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 409) {
                            final String statusCode = context.getString(R.string.login_error_username_exists);
                            listener.onError(statusCode, 409);
                        } else {
                            listener.onError(volleyError.getMessage(), volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0);
                        }
                    }
                });
        instanceRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        queue.add(instanceRequest);
    }

    public void cancelRequest(String tag){
        // Cancels queued requests whose tag is the same object. Since cancelAll compares by
        // reference, pass the same literal used when tagging, such as getCalendarData or
        // uncancelable.
        queue.cancelAll(tag);
    }

    //    ------------------------------------------------------------------  MultiPart Method  ------------------------------------------------------------------    //
// HTTP PUT putContactBookAttachment
    public void putContactBookAttachment(ContactBookMessagePostDtm messageObject, final FileUploadAttachment attachment, final NetworkListener<NetworkResponse> listener) {
        // Sends a multipart PUT. The message object travels as JSON text in the form field
        // MessageObject, and the attachment as one byte part labelled image/jpeg whatever the file
        // actually is.
        String url = String.format(CONTACT_BOOK_ATTACH_TO_POST_URL, baseUrl);
        Gson gson = new Gson();
        final String jsonString = gson.toJson(messageObject);
        Request<NetworkResponse> sendRequest = new VolleyMultipartRequest(Request.Method.PUT, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        listener.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        // No logout happens on 401. The listener gets Volley's message and the
                        // status.
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                }) {
            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                String imagename = attachment.getFileName();
                // The part name is a fresh random UUID on each call of getByteData, while the file
                // name comes from the attachment.
                params.put(UUID.randomUUID().toString(), new DataPart(imagename, attachment.getFileData(), "image/jpeg"));
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("MessageObject", jsonString);
                return params;
            }
        };
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    // HTTP POST postContactBookMessage
    public void postContactBookMessage(final ContactBookMessagePostDtm messageObject, final NetworkListener<NetworkResponse> listener) {
        // Sends a multipart POST with only the MessageObject JSON field and no byte parts.
        // putContactBookAttachment is the method here that sends file bytes for contact book
        // messages.
        String url = String.format(CONTACT_BOOK_MESSAGE_POST_URL, baseUrl);

        Gson gson = new Gson();
        final String jsonString = gson.toJson(messageObject);

        Request<NetworkResponse> sendRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        listener.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        // As with the attachment upload, no logout happens on 401.
                        listener.onError(volleyError.getMessage(), statusCode);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("MessageObject", jsonString);
                return params;
            }
        };
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    // HTTP POST postGenericFormMultiPart
    // jpeg files are sent as byte parts, plain text sections as form params
    public void postGenericFormMultiPart(String url, final List<MultipartSection> multipartSections, final NetworkListener<NetworkResponse> listener) {
        // url is used as given, without baseUrl.
        Request<NetworkResponse> sendRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        listener.acceptResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String errorMessage = null;

                        //get response body and parse it as an error model
                        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            try {
                                String body = new String(volleyError.networkResponse.data,"UTF-8");
                                // Parses the error body as GenericErrorModel. errorMessage is set
                                // from getMessage only when the model has a non-null title, and
                                // otherwise the listener gets null. Invalid JSON is caught as
                                // JsonParseException and also leaves it null.
                                GenericErrorModel errorModel = new Gson().fromJson(body, GenericErrorModel.class);
                                if (errorModel != null && errorModel.getTitle() != null) {
                                    errorMessage = errorModel.getMessage();
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                        //get status code here
                        final int statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                        // A 401 calls ViewUtils.logUserOut before the listener receives the parsed
                        // message and the status.
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(context);
                        }
                        listener.onError(errorMessage, statusCode);
                    }
                }) {
            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                for (MultipartSection section : multipartSections) {
                    // Only sections that are MultiPartFile and exactly image/jpeg become byte
                    // parts, each named with a random UUID plus .jpg. Sections with any other type
                    // go into neither map. Every section needs a non-null mime type, because both
                    // loops call equals on it.
                    if (section instanceof MultiPartFile && section.getMimeType().equals("image/jpeg")) {
                        MultiPartFile file = (MultiPartFile) section;
                        params.put(section.getKey(), new DataPart(UUID.randomUUID().toString() + ".jpg", file.getFileData(), section.getMimeType()));
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                for (MultipartSection section : multipartSections) {
                    // Sections typed exactly text/plain become form fields. Because both maps are
                    // HashMaps, a repeated key keeps only the last section's value.
                    if (section.getMimeType().equals("text/plain")) {
                        params.put(section.getKey(), section.getValue());
                    }
                }
                return params;
            }
        };
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sendRequest);
    }

    //    ------------------------------------------------------------------  End MultiPart Method  ------------------------------------------------------------------    //

    public void getContactBookMessages(int userId, int childId, final NetworkListener<ContactBookModel> listener) {
        // Parses the reply as a ContactBookModel for the given pair of ids.
        String url = String.format(CONTACT_BOOK_MESSAGES_URL, baseUrl, userId, childId);
        Request<ContactBookModel> sendRequest = getGsonRequest(ContactBookModel.class, listener, url);
        queue.add(sendRequest);
    }

    public void getContactInfoPermissions(int userId, int currentActiveChildId, final NetworkListener<ContactInfoPermissions> listener) {

        // GET and PUT share CONTACT_INFO_PERMISSIONS_URL with the user id and the active child id.
        String url = String.format(CONTACT_INFO_PERMISSIONS_URL, baseUrl, userId, currentActiveChildId);
        Request<ContactInfoPermissions> sendRequest = getGsonRequest(ContactInfoPermissions.class, listener, url);
        queue.add(sendRequest);
    }

    public void putContactInfoPermissions(int userId, int currentActiveChildId, ContactInfoPermissions permissions, final NetworkListener<JSONObject> listener) {
        // PUTs the serialized permissions tagged uncancelable. The listener gets the raw
        // JSONObject reply.
        String url = String.format(CONTACT_INFO_PERMISSIONS_URL, baseUrl, userId, currentActiveChildId);

        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(permissions);
        try {
            putJsonRequest(url, new JSONObject(jsonString), true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNewImageUrl(int id, int resolution, boolean cacheCanBeDeleted) {
        // Formats the image URL without sending anything. The boolean prints as true or false, so
        // id 7, resolution 800 and true give
        // BASE/imagesNew/7?maxResolution=800&cacheCanBeDeleted=true.
        String url = String.format(NEW_IMAGE_GET_URL, baseUrl, id, resolution, cacheCanBeDeleted);
        return url;
    }

    public String getNewImageThumbnailUrl(int id, int resolution) {
        // Returns the formatted thumbnail URL only. No request is made.
        String url = String.format(NEW_IMAGE_GET_THUMB_URL, baseUrl, id, resolution);
        return url;
    }

    public void getNewImage(int id, int resolution, boolean cacheCanBeDeleted, final NetworkListener<MediaItem> listener) {
        // Builds the same URL as getNewImageUrl, but requests it here and parses the reply as a
        // MediaItem.
        String url = String.format(NEW_IMAGE_GET_URL, baseUrl, id, resolution, cacheCanBeDeleted);
        Request<MediaItem> sendRequest = getGsonRequest(MediaItem.class, listener, url);
        queue.add(sendRequest);
    }


    public String getContactBookAttachmentUrl(String attachmentId, int resolution) {
        // Returns the URL only. For example, attachment abc with width 600 gives
        // BASE/contactbook/image/abc?maxWidth=600.
        String url = String.format(CONTACT_BOOK_ATTACHMENT_URL, baseUrl, attachmentId, resolution);
        return url;
    }

    public void getContactBookChildrenWithLatestMessages(final NetworkListener<ContactBookChildItem[]> listener) {
        // Parses the reply into a ContactBookChildItem array.
        String url = String.format(CONTACT_BOOK_CHILD_LIST, baseUrl);
        Request<ContactBookChildItem[]> sendRequest = getGsonRequest(ContactBookChildItem[].class, listener, url);
        queue.add(sendRequest);
    }



    public void getContactInfo(int userId, final NetworkListener<ContactInfo> listener) {
        // Parses the reply as a ContactInfo for the user.
        Request<ContactInfo> sendRequest = getGsonRequest(ContactInfo.class, listener, String.format(CONTACT_INFO_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    public void putContactInfo(int userId, String mobilePhone, String email, final NetworkListener<JSONObject> listener) {
        // The keys are lowercase phone and email, unlike the capitalized keys in the other
        // hand-built bodies.
        String url = String.format(CONTACT_INFO_URL, baseUrl, userId);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", mobilePhone);
            jsonObject.put("email", email);

            String jsonstring = jsonObject.toString();

            putJsonRequest(url, jsonObject, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getTestError(final NetworkListener<NetworkResponse> listener) {
        // Uses the raw GsonRequest type and asks Gson to parse the reply into a NetworkResponse.
        GsonRequest sendRequest = getGsonRequest(NetworkResponse.class, listener, String.format(GET_TEST_ERROR, baseUrl));
        queue.add(sendRequest);
    }

    public void getPasswordReset(String userName, final NetworkListener<String> listener) {
        // Takes the language code from LocaleUtils.getAppLanguage(context), so a Context is
        // required.
        String languageCode = LocaleUtils.getAppLanguage(context);
        Request<String> sendRequest = getGsonRequest(String.class, listener, String.format(PASSWORD_RESET, baseUrl, userName, languageCode));

        queue.add(sendRequest);
    }

    public void getInstitutionContacts(final int institutionId, int userId, final NetworkListener<Contact[]> listener) {
        // The institution id fills the path and the user id fills the limitToUser query.
        Request<Contact[]> sendRequest = getGsonRequest(Contact[].class, listener, String.format(INSTITUTION_CONTACTS_URL, baseUrl, institutionId, userId));

        queue.add(sendRequest);
    }

    // ----------------- NEW GALLERY API ----------------- //

    // HTTP GET getNewGalleryItems
    public void getNewGalleryItems(final int userId, final NetworkListener<NewMediaItem[]> listener) {
        // Parses the reply into a NewMediaItem array without skip or take paging.
        Request<NewMediaItem[]> sendRequest = getGsonRequest(NewMediaItem[].class, listener, String.format(NEW_GALLERY_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // ----------------- NEW GALLERY API END ----------------- //


    // HTTP POST postDynamicIndexcard
    public void postDynamicIndexcard(DynamicIndexcard dynamicIndexcard, int userId, String indexcardId, final NetworkListener<DynamicIndexcard> listener) {
        // POSTs the serialized card to the user's index card path. The reply is converted back
        // into a DynamicIndexcard.
        String url = String.format(DYNAMICINDEXCARD_POST_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(dynamicIndexcard);
        try {
            postJsonRequest(url, DynamicIndexcard.class, new JSONObject(jsonString), listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getDynamicIndexcard(int userId, String name, final NetworkListener<DynamicIndexcard> listener) {
        // Places the name string in the path after the user id. The reply is parsed as a
        // DynamicIndexcard.
        Request<DynamicIndexcard> sendRequest = getGsonRequest(DynamicIndexcard.class, listener, String.format(DYNAMICINDEXCARD_URL, baseUrl, userId, name));
        queue.add(sendRequest);
    }

    public void putAbsence(int absenceId, AbsenceData absenceData, final NetworkListener<JSONObject> listener) {
        // Sends a PUT to the same BASE/absence/ path that deleteAbsense uses, with the serialized
        // AbsenceData as the body.
        String url = String.format(ABSENCEDELETE_URL, baseUrl, absenceId);
        Gson gson = GsonRequest.getGson();
        String jsonString = gson.toJson(absenceData);
        try {
            putJsonRequest(url, new JSONObject(jsonString), true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void getRelaylogs(final int userId, final NetworkListener<RelayLog[]> listener) {
        // Parses the reply into a RelayLog array for the user.
        Request<RelayLog[]> sendRequest = getGsonRequest(RelayLog[].class, listener, String.format(RELAYLOG_URL, baseUrl, userId));
        queue.add(sendRequest);
    }

    // HTTP PUT putRelaylogConsent
    public void putRelaylogConsent(int userId, int relaylogId, boolean allow, final NetworkListener<JSONObject> listener) {
        // The body is just the Allow key set to true or false. It is PUT to the specific relay
        // log's path.
        String url = String.format(RELAYLOG_PUT_URL, baseUrl, userId, relaylogId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Allow", allow);

            String jsonstring = jsonObject.toString();

            putJsonRequest(url, jsonObject, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // HTTP GET getBadgesCount
    public void getBadgesCount(final int userId, List<Integer> childIds, final NetworkListener<ParentBadgeCountModel> listener) {
        // Uri.Builder gets the whole formatted URL as an encoded path and no scheme, so toString
        // returns that text unchanged followed by the query.
        String url = String.format(BADGES_COUNT_URL, baseUrl, userId);

        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(url);
        // Each child id adds its own childIds parameter. User 5 with children 11 and 12 gives
        // BASE/users/bagdecount/5?childIds=11&childIds=12, and an empty list adds no query.
        for (Integer childId : childIds) {
            builder.appendQueryParameter("childIds", String.valueOf(childId.intValue()));
        }
        Request<ParentBadgeCountModel> sendRequest = getGsonRequest(ParentBadgeCountModel.class, listener, builder.build().toString());
        queue.add(sendRequest);
    }

}
