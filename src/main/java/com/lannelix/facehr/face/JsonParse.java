/*
 * Turns JSON reply strings from the face-recognition and attendance server into app model objects.
 * Each method parses the whole string, reads Code as a string and treats a Code of 0 as success;
 * only then does it read Result, and some methods read ErrorDesc on other codes. Results come back
 * in one of three ways: a returned value (a String, a JsonResult or a response object with a
 * JResult), a boolean with fields written into an object the caller passes in, or entries appended
 * to a list the caller passes in. Most parse failures are caught and printed, so callers see the
 * default value or false, and output objects or lists may already hold what was read before the
 * failure. There are no static fields, so calls do not depend on one another or on their order.
 */
package com.lannelix.facehr.face;

import com.lannelix.facehr.model.AliPayResponse;
import com.lannelix.facehr.model.AppConfig;
import com.lannelix.facehr.model.ApprovalStep;
import com.lannelix.facehr.model.CompanyRegist;
import com.lannelix.facehr.model.DayHour;
import com.lannelix.facehr.model.DayReport;
import com.lannelix.facehr.model.DayReportDetail;
import com.lannelix.facehr.model.DetailRequestType;
import com.lannelix.facehr.model.Division;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.HrEmployee;
import com.lannelix.facehr.model.HrRecord;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.LoginInfo;
import com.lannelix.facehr.model.MatchResult;
import com.lannelix.facehr.model.MonthReport;
import com.lannelix.facehr.model.OrderRecord;
import com.lannelix.facehr.model.OutsideAttRecord;
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.PriceCalc;
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.RequestResult;
import com.lannelix.facehr.model.RequestType;
import com.lannelix.facehr.model.SubEmployeeInfo;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.model.WxPayResponse;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    /**
     * Joins the FaceID of each Result.Face entry with commas, e.g. entries a, b, c give "a,b,c".
     * Returns "" when Code is not "0", when Count is 0 or less, or when the reply cannot be read.
     */
    public static String getFaceID(String result){
        String faceID = "";

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply with no Code goes straight to the catch and returns "".
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONObject jsonResult = jsonObject.getJSONObject("Result");
                int count = jsonResult.getInt("Count");
                // Count decides whether Face is read at all, so a reply with Count 0 is never
                // checked for a Face array.
                if (count > 0){
                    JSONArray jsonFace = jsonResult.getJSONArray("Face");
                    for (int i = 0; i < jsonFace.length(); i++){
                        String  temp = jsonFace.getJSONObject(i).getString("FaceID");
                        // A comma goes after each entry except the last. If a later entry fails,
                        // the text built so far is returned with its trailing comma, e.g. "a,"
                        // when the second entry lacks FaceID.
                        if (i != (jsonFace.length() - 1))
                            faceID = faceID + temp + ",";
                        else
                            faceID = faceID + temp;
                    }
                }
            }

        } catch (JSONException e) {
            // The failure is only printed; the caller receives whatever faceID held at that point.
            e.printStackTrace();
        }

        return faceID;
    }

    /**
     * Returns Result.PersonID, or "" both when Code is not "0" and when the reply cannot be read.
     */
    public static String getPersonID(String result){
        String personID = "";

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONObject item = jsonObject.getJSONObject("Result");
                personID = item.getString("PersonID");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return personID;
    }

    /**
     * Returns Code as mCode, or -1 if it could not be read. On success mDesc is the PersonID;
     * otherwise it is ErrorDesc. Only JSONException is caught, so a Code that is not an integer
     * string reaches the caller as NumberFormatException.
     */
    public static JsonResult parsePersonCreate(String jsonString) {
        JsonResult jsonResult = new JsonResult(-1, "");

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (jsonResult.mCode == 0) {
                // mCode is already 0 here, so a success reply without Result.PersonID returns code
                // 0 with mDesc "".
                jsonResult.mDesc = jsonObject.getJSONObject("Result").getString("PersonID");
            } else {
                jsonResult.mDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * Reads PersonID from the first Result entry only; an empty Result array or a non-zero Code
     * gives "".
     */
    public static String getPersonIDByName(String jsonString){
        String personID = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONArray jsonFace = jsonObject.getJSONArray("Result");
                if (jsonFace.length() > 0) {
                    personID = jsonFace.getJSONObject(0).getString("PersonID");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return personID;
    }

    /**
     * 解析接口返回的 code
     */
    public static String getCode(String result) {
        // Returns "" when the text is not JSON or has no Code, so a caller comparing with "0"
        // treats both cases as failure.
        String code_str = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            code_str = jsonObject.getString("Code");
        } catch (JSONException e) {
            code_str = "";
            e.printStackTrace();
        }
        return code_str;
    }

    /**
     * Fills com.lannelix.facehr.model.MatchResult, not the MatcherResult class in this package. A
     * non-zero Code puts ErrorDesc in mDesc. Code 0 takes mScore from the first Candidate's
     * Similarity, and with no candidates mScore keeps its constructed value. A non-integer Code
     * throws NumberFormatException to the caller.
     */
    public static MatchResult getMatcherResult(String jsonString) {
        MatchResult matcherResult = new MatchResult(-1, "");

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            matcherResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (matcherResult.mCode != 0) {
                matcherResult.mDesc = jsonObject.getString("ErrorDesc");
            } else {
                // Only the first Candidate's Similarity is read; any further entries are ignored.
                JSONArray array = jsonObject.getJSONObject("Result").getJSONArray("Candidate");
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    matcherResult.mScore = obj.getDouble("Similarity");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return matcherResult;
    }

    /**
     * Copies six Result fields into the caller's logIn and returns true only when all six were
     * read under Code "0". Fields are written one at a time, so a missing AllowMaxDistance returns
     * false with AppID through IsPrivate already overwritten. A null logIn returns false before
     * any parsing.
     */
    public static boolean getLoginInfo(String loginInfo, LoginInfo logIn){
        boolean success = false;
        if (logIn == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(loginInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONObject item = jsonObject.getJSONObject("Result");
                logIn.AppID = item.getString("AppID");
                logIn.AppToken = item.getString("AppToken");
                logIn.Token = item.getString("Token");
                logIn.EmployeeID = item.getString("EmployeeID");
                logIn.IsPrivate = item.getInt("IsPrivate");
                logIn.mMaxDistance = item.getInt("AllowMaxDistance");
                success = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Uses the same partial-fill rule as getLoginInfo for the employee fields. A missing Post key
     * returns false after the earlier fields are set.
     */
    public static boolean getEmployeeInfo(String EmployeeInfo, HrEmployee hrEmployee){
        boolean success = false;
        if (hrEmployee == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(EmployeeInfo);
            String code = jsonObject.getString("Code");

            if (code.equals("0")) {
                JSONObject item = jsonObject.getJSONObject("Result");
                hrEmployee.mEmployeeID = item.getString("EmployeeID");
                hrEmployee.mEmployeeName = item.getString("Name");
                hrEmployee.mIOSPersonID = item.getString("IOSPersonID");
                hrEmployee.mCardID = item.getString("CardNO");
                hrEmployee.mImageUrl = item.getString("ImageUrl");
                hrEmployee.mOffsetX = item.getDouble("OffsetX");
                hrEmployee.mOffsetY = item.getDouble("OffsetY");
                hrEmployee.mIsRegister = item.getBoolean("IsRegister");


                // Only the first Post entry supplies mPostName and mBranchName (from DiviName). An
                // empty Post array still returns true and leaves those two fields as they were.
                JSONArray jsonArray = item.getJSONArray("Post");
                if (jsonArray.length() > 0){
                    JSONObject post = jsonArray.getJSONObject(0);
                    hrEmployee.mPostName = post.getString("PostName");
                    hrEmployee.mBranchName = post.getString("DiviName");
                }
                success = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Appends one SubEmployeeInfo per Result entry after anything already in subInfo, walking from
     * the last index down, so server order A, B, C is added as C, B, A. Any exception is caught,
     * not only JSON ones. Entries added before the exception stay in the list, and false is
     * returned.
     */
    public static boolean getSubEmployee(String subEmployee, List<SubEmployeeInfo> subInfo){
        boolean success = false;
        if (subInfo == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(subEmployee);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    SubEmployeeInfo subItem = new SubEmployeeInfo();
                    subItem.mEmployeeID = item.getString("EmployeeID");
                    subItem.mEmployeeName = item.getString("Name");
                    subInfo.add(subItem);
                }
                success = true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Appends one record per Result entry, carrying Date, Time and CheckCode (0 for a valid punch,
     * otherwise not valid) into isValid, in reverse server order like getSubEmployee.
     */
    public static boolean getHrRecord(String HrInfo, List<HrRecord> hrInfo){
        boolean success = false;
        if (hrInfo == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(HrInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                // A new HrRecord is created on each pass, so each appended entry is a separate
                // object even though the variable is declared once.
                HrRecord item = null;
                for (int i = jsonArray.length() - 1; i >= 0; i--) {

                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    item = new HrRecord();
                    item.mHrDate = jsonItem.getString("Date");
                    item.mHrTime = jsonItem.getString("Time");
                    item.isValid = jsonItem.getInt("CheckCode");
                    hrInfo.add(item);
                }
                success = true;
            }

        } catch (Exception e){
            // Any exception ends the walk and keeps what was already added. For example, a bad
            // entry at index 0 of three leaves the records from indexes 2 and 1 in the list.
            e.printStackTrace();
        }

        return success;
    }
    /**
     * Builds one request record per Result entry, in server order, and picks the subclass from
     * Category. Unlike the other parsers, success starts at true. It turns false only for a null
     * list, a non-zero Code, or a reply whose envelope cannot be read, so an empty Result array
     * returns true.
     */
    public static boolean getRequestRecord(String supperInfo, List<SupperRecord> supperRecords){
        boolean success = true;
        if (supperRecords == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(supperInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry gets its own try. An entry missing a shared key (SignatureID,
                    // ApproveFlag, ProcessFlag and so on) or a key its type needs is skipped
                    // without a log line, and the loop goes on. Because add is the last step of
                    // each branch, no half-built record reaches the list.
                    try {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        // All shared keys are read before Category is checked. An entry whose
                        // Category matches none of the five branches is read in full and then
                        // dropped.
                        int type = jsonItem.getInt("Category");
                        String requestID = jsonItem.getString("SignatureID");
                        String em_ID = jsonItem.getString("EmployeeID");
                        String em_name = jsonItem.getString("EmployeeName");
                        String branch = jsonItem.getString("DivisionName");
                        String reason = jsonItem.getString("Desc");

                        int status = jsonItem.getInt("ApproveFlag");
                        String statusItem = jsonItem.getString("ApproveFlagDes");
                        String instanceNodeID = jsonItem.getString("InstanceNodeID");
                        String instanceID = jsonItem.getString("InstanceID");
                        String nextNodeName = jsonItem.getString("NodeName");

                        try {
                            // ProcessFlag feeds mRequestStatus on every subclass, apart from
                            // ApproveFlag, which feeds mApprovalStatus and comes with
                            // ApproveFlagDes as its display text.
                            int state = jsonItem.getInt("ProcessFlag");

                            try {
                                // Category: 2 leave, 1 overtime, 5 register, 8 face enroll, 9 outside attendance
                                if (type == RequestType.LEAVE) {
                                    LeaveRecord item = new LeaveRecord();
                                    item.mRequestID = requestID;
                                    item.mRequestType = type;
                                    item.mEmployeeID = em_ID;
                                    item.mEmployeeName = em_name;
                                    item.mBranchName = branch;
                                    item.mRequestReason = reason;
                                    item.mApprovalStatus = status;
                                    item.mApprovalStatusDisp = statusItem;
                                    item.mInstanceNodeID = instanceNodeID;
                                    item.mInstanceID = instanceID;
                                    item.mNextNodeName = nextNodeName;
                                    item.mRequestStatus = state;
                                    item.mLeaveType = jsonItem.getString("AttendanceTypeName");
                                    item.mLeaveStartTime = jsonItem.getString("StartTime");
                                    item.mLeaveEndTime = jsonItem.getString("EndTime");
                                    // TotalHour is rounded half-up to two decimals through
                                    // BigDecimal, e.g. 3.3333 becomes 3.33 and 1.6667 becomes
                                    // 1.67. TotalDay goes through the same step into mLeaveDays.
                                    double days = new BigDecimal(jsonItem.getDouble("TotalHour")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    item.mLeaveHours = days;
                                    days = new BigDecimal(jsonItem.getDouble("TotalDay")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    item.mLeaveDays = days;
                                    supperRecords.add(item);
                                }else if (type == RequestType.OVERTIME) {
                                    OverTimeRecord overItem = new OverTimeRecord();
                                    overItem.mRequestID = requestID;
                                    overItem.mRequestType = type;
                                    overItem.mEmployeeID = em_ID;
                                    overItem.mEmployeeName = em_name;
                                    overItem.mBranchName = branch;
                                    overItem.mRequestReason = reason;
                                    overItem.mApprovalStatus = status;
                                    overItem.mApprovalStatusDisp = statusItem;
                                    overItem.mInstanceNodeID = instanceNodeID;
                                    overItem.mInstanceID = instanceID;
                                    overItem.mNextNodeName = nextNodeName;
                                    overItem.mRequestStatus = state;
                                    // Overtime reads AttendanceTypeName, StartTime and EndTime as
                                    // leave does, but keeps only the rounded hours; TotalDay is
                                    // not read.
                                    overItem.mOverTimeType = jsonItem.getString("AttendanceTypeName");
                                    overItem.mOverTimeStartTime = jsonItem.getString("StartTime");
                                    overItem.mOverTimeEndTime = jsonItem.getString("EndTime");
                                    double hour = jsonItem.getDouble("TotalHour");
                                    double floatHour = new BigDecimal(hour).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    overItem.mOverTimeHours = floatHour;
                                    supperRecords.add(overItem);
                                }else if (type == RequestType.REGISTER) {
                                    RegisterRecord regItem = new RegisterRecord();
                                    regItem.mRequestID = requestID;
                                    regItem.mRequestType = type;
                                    regItem.mEmployeeID = em_ID;
                                    regItem.mEmployeeName = em_name;
                                    regItem.mBranchName = branch;
                                    regItem.mRequestReason = reason;
                                    regItem.mApprovalStatus = status;
                                    regItem.mApprovalStatusDisp = statusItem;
                                    regItem.mInstanceNodeID = instanceNodeID;
                                    regItem.mInstanceID = instanceID;
                                    regItem.mNextNodeName = nextNodeName;
                                    regItem.mRequestStatus = state;
                                    // A register request keeps a single time, taken from
                                    // StartTime, with no end time or duration.
                                    regItem.mRegisterTime = jsonItem.getString("StartTime");
                                    regItem.mRegisterType = jsonItem.getString("AttendanceTypeName");

                                    supperRecords.add(regItem);
                                }else if (type == RequestType.FACE_ENROLL){
                                    FaceEnrollRecord faceRecord = new FaceEnrollRecord();
                                    faceRecord.mRequestID = requestID;
                                    faceRecord.mRequestType = type;
                                    faceRecord.mEmployeeID = em_ID;
                                    faceRecord.mEmployeeName = em_name;
                                    faceRecord.mBranchName = branch;
                                    faceRecord.mRequestReason = reason;
                                    faceRecord.mApprovalStatus = status;
                                    faceRecord.mApprovalStatusDisp = statusItem;
                                    faceRecord.mInstanceNodeID = instanceNodeID;
                                    faceRecord.mInstanceID = instanceID;
                                    faceRecord.mNextNodeName = nextNodeName;
                                    faceRecord.mRequestStatus = state;
                                    // Face enroll and outside attendance both read the place from
                                    // AddrDes. Face enroll adds ImageUrl, and outside attendance
                                    // adds StartTime as mAttTime.
                                    faceRecord.mFaceEnrollAddress = jsonItem.getString("AddrDes");
                                    faceRecord.mFaceEnrollImageUrl = jsonItem.getString("ImageUrl");

                                    supperRecords.add(faceRecord);
                                }else if (type == RequestType.OUTSIDE_ATT){
                                    OutsideAttRecord outsideAttRecord = new OutsideAttRecord();
                                    outsideAttRecord.mRequestID = requestID;
                                    outsideAttRecord.mRequestType = type;
                                    outsideAttRecord.mEmployeeID = em_ID;
                                    outsideAttRecord.mEmployeeName = em_name;
                                    outsideAttRecord.mBranchName = branch;
                                    outsideAttRecord.mRequestReason = reason;
                                    outsideAttRecord.mApprovalStatus = status;
                                    outsideAttRecord.mApprovalStatusDisp = statusItem;
                                    outsideAttRecord.mInstanceNodeID = instanceNodeID;
                                    outsideAttRecord.mInstanceID = instanceID;
                                    outsideAttRecord.mNextNodeName = nextNodeName;
                                    outsideAttRecord.mRequestStatus = state;
                                    outsideAttRecord.mAttAddress = jsonItem.getString("AddrDes");
                                    outsideAttRecord.mAttTime = jsonItem.getString("StartTime");

                                    supperRecords.add(outsideAttRecord);
                                }
                            } catch (Exception e){
                            }
                        } catch (Exception e){
                        }
                    } catch (Exception e) {
                    }
                }
            }else {
                // A non-zero Code returns false and leaves the list untouched.
                success = false;
            }
        }catch (Exception e){
            // Only envelope failures reach this catch: unreadable JSON, a missing Code, or a
            // Result that is not an array.
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Appends one ApprovalStep per Result entry in server order. ConditionCode is kept as the int
     * mApprovalOpinion, with Content as its text. Any exception returns false and keeps the steps
     * already appended.
     */
    public static boolean getApprovalStep(String approvalInfo, List<ApprovalStep> approvalStep){
        boolean success = false;
        if (approvalStep == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(approvalInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    ApprovalStep item = new ApprovalStep();
                    item.mApprovalTime = jsonItem.getString("ActTime");
                    item.mApprovalOpinion = jsonItem.getInt("ConditionCode");
                    item.mApprovalPersonName = jsonItem.getString("ActorName");
                    item.mApprovalOpinionDetail = jsonItem.getString("Content");
                    approvalStep.add(item);
                }
                success = true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return success;
    }

    /**
     * On success mDesc is the Result value read as a string; on failure it is ErrorDesc. An
     * unreadable reply returns mCode -1, and a non-integer Code throws NumberFormatException.
     */
    public static JsonResult getCommitApproval(String approvalInfo){
        JsonResult jsonResult = new JsonResult(-1, "");

        try {
            JSONObject jsonObject = new JSONObject(approvalInfo);
            jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (jsonResult.mCode != 0){
                jsonResult.mDesc = jsonObject.getString("ErrorDesc");
            } else
                jsonResult.mDesc = jsonObject.getString("Result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * Returns a boxed Boolean that is true only when Code is "0" and Result holds both InstanceID
     * and SignatureID. result.mCode gets Code on both branches, and on failure mErrorDesc gets
     * ErrorDesc. If SignatureID is missing on a "0" reply, false comes back with mInstanceID
     * already set and mCode keeping its earlier value.
     */
    public static Boolean getRequestApproval(String approvalInfo, RequestResult result){
        boolean ret = false;
        if (result == null){
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(approvalInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONObject jsonResult = jsonObject.getJSONObject("Result");

                if (jsonResult != null){
                    result.mInstanceID = jsonResult.getString("InstanceID");
                    result.mSignatureID = jsonResult.getString("SignatureID");
                }
                result.mCode = code;
                ret = true;
            }else {
                result.mCode = code;
                result.mErrorDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only Code is read, plus ErrorDesc on failure. A successful revoke returns mCode 0 with mDesc
     * "", and Result is ignored.
     */
    public static JsonResult getRevokeApproval(String approvalInfo){
        JsonResult jsonResult = new JsonResult(-1, "");

        try {
            JSONObject jsonObject = new JSONObject(approvalInfo);
            jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (jsonResult.mCode != 0){
                jsonResult.mDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * Appends TypeID as mCode and Name as mDesc for each Result entry, in server order. types is
     * not checked for null, so callers must pass a list whenever Result can hold entries. Only
     * JSONException is caught, and entries read before it stay in types.
     */
    public static boolean getRequestType(String requestType, ArrayList<DetailRequestType> types){
        boolean success = false;

        try {
            JSONObject jsonObject = new JSONObject(requestType);
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    DetailRequestType item = new DetailRequestType();
                    item.mCode = jsonItem.getString("TypeID");
                    item.mDesc = jsonItem.getString("Name");
                    types.add(item);
                }
                success = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Formats Result.TotalDay and TotalHour as text with at most two decimals and no trailing
     * zeros, e.g. 8.0 gives "8" and 1.256 gives "1.26". Neither field is written until both
     * numbers have been read.
     */
    public static boolean getDayHour(String result, DayHour dayHour){
        boolean success = false;
        if (dayHour == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONObject item = jsonObject.getJSONObject("Result");
                double days = item.getDouble("TotalDay");
                double hour = item.getDouble("TotalHour");

                // DecimalFormat rounds half-even and uses the default locale's decimal separator,
                // so in some locales the text holds a comma.
                DecimalFormat decimalFormat = new DecimalFormat("#.##");

                dayHour.mDays = decimalFormat.format(days);
                dayHour.mHours = decimalFormat.format(hour);
                success = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * mDesc is the Result value as a string on Code 0 and "" otherwise. ErrorDesc is not read, so
     * on failure callers get only the code.
     */
    public static JsonResult getDutyResult(String jsonString){
        JsonResult jsonResult = new JsonResult(-1, "");

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (jsonResult.mCode == 0) {
                jsonResult.mDesc = jsonObject.getString("Result");
            }else
                jsonResult.mDesc = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * Appends one DayReport per Result day, last index first as getHrRecord does. A failure in any
     * day or detail stops the walk and returns false, keeping the days already added. The failing
     * day itself is not added, because its add comes last.
     */
    public static boolean getDayReport(String dayReportInfo, List<DayReport> dayInfo){
        boolean success = false;
        if (dayInfo == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(dayReportInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                DayReport item = null;

                for (int i = jsonArray.length() - 1; i >= 0; i--) {

                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    item = new DayReport();
                    item.mHrDate = jsonItem.getString("Date");

                    item.mDayStatus = jsonItem.getInt("DayStatCode");
                    item.mLateCount = jsonItem.getInt("LateTimes");
                    item.mEarlyCount = jsonItem.getInt("EarlyTimes");
                    item.mAbsenseCount = jsonItem.getInt("AbsenseTimes");
                    // AbsenceTotalHour is kept unrounded, unlike the two-decimal totals in
                    // getMonthReport.
                    item.mAbsenseHours = jsonItem.getDouble("AbsenceTotalHour");

                    ArrayList<DayReportDetail> dayReportDetails = new ArrayList<>();

                    JSONArray jsonArrayItem = jsonItem.getJSONArray("DayStatInfoes");
                    for (int index = 0; index < jsonArrayItem.length(); index++) {
                        JSONObject jsonObjectItem = jsonArrayItem.getJSONObject(index);
                        DayReportDetail item1 = new DayReportDetail();

                        // Details are numbered from 1 in server order: the first on/off duty pair
                        // gets 1, the second gets 2.
                        item1.mIndex = index + 1;
                        item1.mOnWorkAttStatus = jsonObjectItem.getInt("DutyOnCheckCode");
                        item1.mOnWorkTime = jsonObjectItem.getString("DutyOnTime");
                        item1.mOffWorkAttStatus = jsonObjectItem.getInt("DutyOffCheckCode");
                        item1.mOffWorkTime = jsonObjectItem.getString("DutyOffTime");

                        dayReportDetails.add(item1);
                    }
                    // The detail list is attached before the day is added, so each added DayReport
                    // has a non-null list, empty when DayStatInfoes is empty.
                    item.mListDetail = dayReportDetails;

                    dayInfo.add(item);
                }
                success = true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Reads only the first Result entry into monthReport. Day and hour totals are rounded half-up
     * to two decimals (21.6666 becomes 21.67), while LateTotal, EarlyTotal and FillCheckTimes stay
     * ints. An empty Result array returns true with monthReport unchanged. A missing key returns
     * false after the earlier fields have been written.
     */
    public static Boolean getMonthReport(String jsonString, MonthReport monthReport){
        boolean success = false;
        if (monthReport == null)
            return success;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.getString("Code");

            if (code.equals("0")) {

                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                if (jsonArray.length() > 0) {
                    JSONObject jsonItem = jsonArray.getJSONObject(0);

                    double days = jsonItem.getDouble("ShouldOnDays");
                    double daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mPlanDays = daysItem;

                    days = jsonItem.getDouble("ActualOnDays");
                    daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mActualDays = daysItem;

                    int counts = jsonItem.getInt("LateTotal");
                    monthReport.mLateCount = counts;

                    counts = jsonItem.getInt("EarlyTotal");
                    monthReport.mEarlyCount = counts;

                    counts = jsonItem.getInt("FillCheckTimes");
                    monthReport.mRegisterCount = counts;

                    days = jsonItem.getDouble("AbsenceTotal");
                    daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mAbsenseDays = daysItem;

                    days = jsonItem.getDouble("OTTotalHour");
                    daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mOverTimeHours = daysItem;

                    days = jsonItem.getDouble("LTTotalDay");
                    daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mLeaveDays = daysItem;

                    days = jsonItem.getDouble("AnnualLeave");
                    daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mAnnualHolidayDays = daysItem;

                    days = jsonItem.getDouble("BTTotalDay");
                    daysItem = new BigDecimal(days).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    monthReport.mBusinessDays = daysItem;
                }
                success = true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Follows the same flow as getRequestApproval. On Code "0" it stores EnterpriseKey as
     * mCompanyCode, along with Token and EmployeeID, then sets mCode. Otherwise it sets mCode and
     * mErrorDesc. A "0" reply missing any of the three keys returns false with mCode as it was.
     */
    public static Boolean getCompanyRegist(String requestInfo, CompanyRegist companyRegist){
        boolean ret = false;
        if (companyRegist == null){
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(requestInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONObject jsonResult = jsonObject.getJSONObject("Result");

                if (jsonResult != null){
                    companyRegist.mCompanyCode = jsonResult.getString("EnterpriseKey");
                    companyRegist.mToken = jsonResult.getString("Token");
                    companyRegist.mEmployeeID = jsonResult.getString("EmployeeID");
                }

                companyRegist.mCode = code;
                ret = true;
            }else {
                companyRegist.mCode = code;
                companyRegist.mErrorDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the Result object into division, field by field, with the same envelope and
     * partial-fill rule as getLoginInfo.
     */
    public static boolean getDivision(String divisionInfo, Division division){
        boolean success = false;
        if (division == null)
            return false;

        try {
            JSONObject jsonObject = new JSONObject(divisionInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")){
                JSONObject item = jsonObject.getJSONObject("Result");
                division.DivisionID = item.getString("DivisionID");
                division.ParentID = item.getString("ParentID");
                division.Level = item.getInt("Level");
                division.IsPrivate = item.getInt("IsPrivate");
                division.Sort = item.getInt("Sort");
                division.Name = item.getString("Name");
                success = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Fills appConfig from Result when Code is "0"; otherwise mDesc carries ErrorDesc. As in
     * parsePersonCreate, a non-numeric Code reaches the caller as NumberFormatException.
     */
    public static JsonResult getAppConfig(String configInfo, AppConfig appConfig){
        // mDesc stays "" on success. appConfig is not checked for null, so callers must pass an
        // object whenever the Code can be 0.
        JsonResult jsonResult = new JsonResult(-1, "");

        try {
            JSONObject jsonObject = new JSONObject(configInfo);

            jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (jsonResult.mCode == 0) {
                JSONObject item = jsonObject.getJSONObject("Result");
                // A missing PersonCapacity, PersonCount or ExpireTime still returns mCode 0, with
                // appConfig only partly filled.
                appConfig.PersonCapacity = item.getInt("PersonCapacity");
                appConfig.PersonCount = item.getInt("PersonCount");
                appConfig.ExpireTime = item.getString("ExpireTime");
            } else {
                jsonResult.mDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    /**
     * Price comes from Result when Code is "0" and stays 0 otherwise, when JResult.mDesc carries
     * ErrorDesc.
     */
    public static PriceCalc getPrice(String priceInfo){
        PriceCalc priceCalc = new PriceCalc();

        try {
            JSONObject jsonObject = new JSONObject(priceInfo);

            // JResult comes from the PriceCalc constructor, so an unreadable reply leaves its
            // fields as that constructor set them.
            priceCalc.JResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (priceCalc.JResult.mCode == 0) {
                // A Code of 0 without Result.Price returns mCode 0 with Price unchanged.
                priceCalc.Price = jsonObject.getJSONObject("Result").getDouble("Price");
            } else {
                priceCalc.JResult.mDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return priceCalc;
    }

    /**
     * Reads the prepay fields that the WeChat pay request needs from Result. The key "package" goes
     * into _package.
     */
    public static WxPayResponse getWxPayResponse(String payInfo){
        WxPayResponse wxPayResponse = new WxPayResponse();

        try {
            JSONObject jsonObject = new JSONObject(payInfo);

            wxPayResponse.JResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            // All seven keys must be present. If one is missing, mCode stays 0, the fields read
            // before it are set, and the rest stay as constructed.
            if (wxPayResponse.JResult.mCode == 0) {
                JSONObject item = jsonObject.getJSONObject("Result");
                wxPayResponse.appid = item.getString("appid");
                wxPayResponse.partnerid = item.getString("partnerid");
                wxPayResponse.prepayid = item.getString("prepayid");
                wxPayResponse._package = item.getString("package");
                wxPayResponse.noncestr = item.getString("noncestr");
                wxPayResponse.timestamp = item.getString("timestamp");
                wxPayResponse.sign = item.getString("sign");
            } else {
                wxPayResponse.JResult.mDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return wxPayResponse;
    }

    /**
     * orderInfo is the order string for the Alipay SDK, read from Result.orderInfo when Code is
     * "0".
     */
    public static AliPayResponse getAliPayResponse(String payInfo){
        AliPayResponse aliPayResponse = new AliPayResponse();

        try {
            JSONObject jsonObject = new JSONObject(payInfo);

            aliPayResponse.JResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
            if (aliPayResponse.JResult.mCode == 0) {
                // A Code of 0 without Result.orderInfo keeps mCode 0 and leaves orderInfo as
                // constructed.
                aliPayResponse.orderInfo = jsonObject.getJSONObject("Result").getString("orderInfo");
            } else {
                aliPayResponse.JResult.mDesc = jsonObject.getString("ErrorDesc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return aliPayResponse;
    }

    /**
     * Unlike the other list parsers, it clears orderRecords first, so the list holds just the page
     * read (nothing on a failure): callers count a full page by its size. Entries keep server
     * order; a failing entry stops the loop and returns false, keeping the earlier ones.
     */
    public static boolean getOrderRecord(String orderInfo, List<OrderRecord> orderRecords){
        boolean success = false;
        if (orderRecords == null)
            return false;
        // The list is cleared before any parsing, so its earlier contents are gone whatever the
        // reply holds.
        orderRecords.clear();

        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            String code = jsonObject.getString("Code");
            if (code.equals("0")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    OrderRecord item = new OrderRecord();
                    item.OrderID = jsonItem.getString("OrderID");
                    item.OrderTime = jsonItem.getString("OrderTime");
                    item.PayStatus = jsonItem.getInt("PayStatus");
                    item.ExpireTime = jsonItem.getString("ExpireTime");
                    // PayTotalFee is kept as a raw double, without the two-decimal rounding used
                    // for hours and days in the other parsers.
                    item.PayTotalFee = jsonItem.getDouble("PayTotalFee");
                    item.MaxPersonCount = jsonItem.getInt("MaxPersonCount");
                    item.PayType = jsonItem.getString("PayType");
                    item.CreateTime = jsonItem.getString("CreateTime");
                    item.OrderDay = jsonItem.getString("OrderDay");
                    item.PayStatusDesc = jsonItem.getString("PayStatusDesc");
                    orderRecords.add(item);
                }
                // Set only after every entry has been read; an empty Result array gives true with
                // an empty list.
                success = true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return success;
    }
}
