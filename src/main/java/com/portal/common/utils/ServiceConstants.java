/*
 * Holds string constants, grouped in one class so that every class that needs one of these
 * literals can reference it here.
 */
package com.portal.common.utils;

/**
 * Each field is a public static final String set from a literal, so Java treats it as a
 * compile-time constant and copies it into each class that uses it; a changed value takes effect
 * there only after those classes are recompiled.
 */
public class ServiceConstants {


    public static final String EPORTAL_EVALUATION_DBSERVICES = "EvaluationDBServices";
    public static final String EPORTAL_EVALUATION_EMAILSERVICES = "Email";
    public static final String EPORTAL_CHAT_FUNCTIONALITY = "chatFunctionality";
    public static final String EPORTAL_CHAT_MESSAGE_SERVICE = "chatMessageService";
    public static final String EPORTAL_EMAILADAPTER_SERVICE = "EmailAdapter";
    public static final String EPORTAL_GET_USERDETAILS = "getUserDetails";
    public static final String EPORTAL_GET_APPLICATION = "getApplications";
    public static final String EPORTAL_CREATE_CHATTABLE = "createChattable";
    public static final String EPORTAL_UPDATE_CHATTABLE = "updateChattable";
    public static final String EPORTAL_GET_CHATTABLE = "getChattable";
    public static final String EPORTAL_CREATE_MESSAGE = "createMessages";
    public static final String EPORTAL_UPDATE_MESSAGE = "updateMessages";
    public static final String EPORTAL_GET_MESSAGE = "getMessages";
    public static final String EPORTAL_CREATE_APPLICATION = "createApplication";
    public static final String EPORTAL_INSERT_CHAT = "insertChat";
    public static final String EPORTAL_CHAT_SERVICE = "chatService";
    public static final String EPORTAL_UPDATE_APPLICATION = "updateApplication";
    public static final String EPORTAL_CREATE_USER = "createUser";
    public static final String EPORTAL_SEND_EMAIL = "sendEmail";
    public static final String EPORTAL_GET_ASSESSMENT = "getAssessment";
    public static final String EPORTAL_GET_ASSESSMENT_ROLES = "getAssessmentuserroles";
    public static final String EPORTAL_GET_ROLES = "getUserroles";
    public static final String EPORTAL_GET_APPSTATUS = "getAppStatus";
    public static final String EPORTAL_UPDATE_USER = "updateUserDetails";
    /**
     * The value does not always match the constant name: this one holds "getAllTemplates", and
     * EPORTAL_UPDATE_USER holds "updateUserDetails".
     */
    public static final String EPORTAL_GET_TEMPLATE = "getAllTemplates";
    /**
     * Word order also varies ("candidateinfoGet" here, "getCandidateStatus" below), so copy each
     * value exactly instead of rebuilding it from a pattern.
     */
    public static final String EPORTAL_GET_CANDIDATEINFO = "candidateinfoGet";
    public static final String EPORTAL_GET_ROLE_PERMISSIONS =  "getRolepermissions";
    public static final String EPORTAL_UPDATE_CANDIDATEINFO =  "candidateinfoUpdate";
    public static final String EPORTAL_GET_CANDIDATE_STATUS =  "getCandidateStatus";
}
