/*
 * Static helpers that call other services of the same middleware server from Java code and log
 * what comes back. Every invoke method builds an OperationData from a service and operation ID,
 * wraps the inputs and headers in a ServiceRequest from the request's services manager, runs it,
 * and brackets the call with start and end log lines from printCurrentTimeStamp. They differ in
 * whether they pin version 1.0, in what they return (a Result, the raw body as UTF-8 text, or JSON
 * text) and in whether a MiddlewareException is caught or passed on. The printKony methods walk a
 * Result tree recursively at debug level, and two string helpers quote values for an OData $filter
 * and escape text for an HTML mail.
 */
package com.portal.common.utils;

import com.konylabs.middleware.api.OperationData;
import com.konylabs.middleware.api.ServiceRequest;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class ServiceUtils {

	private static final Logger LOG = Logger.getLogger(ServiceUtils.class);
    private static HashMap<String, String> errorCodes = null;

	static {
		errorCodes = new HashMap<>();
		errorCodes.put("ESB-000", "successful execution");
		errorCodes.put("ESB-001", "Internal ESB error");
		errorCodes.put("ESB-002", "The waiting time has expired");
		errorCodes.put("ESB-003", "Error in the structure of the message header");
		errorCodes.put("ESB-004", "Error in the structure of the message body");
		errorCodes.put("ESB-005", "Could not get the information for the specified service");
		errorCodes.put("ESB-006", "The service is not available");
		errorCodes.put("ESB-007", "Legacy response error");
	}
	
	/**
	 * Returns a new random (type 4) UUID in its 36-character hyphenated text form.
	 */
	public static String getGUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public HashMap<String, String> getHeadersForPFCTI(DataControllerRequest dcRequest){
		return null;
	}
	
    /**
     * Sets no version, and a MiddlewareException never leaves this method: it becomes a Result
     * with opstatus -1 and errmsg holding the exception message, so callers must check opstatus
     * instead of catching. The end line is logged only when the call succeeds.
     */
    public static Result invokeMiddlewareService(String serviceName, String operationName, 
			Map<String, Object> inputMap, Map<String, Object> headerMap, DataControllerRequest request){
		Result orchestrationResult = null;
		printCurrentTimeStamp(operationName, "start");
		try {
			OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
					.withServiceId(serviceName)
					.withOperationId(operationName)
					.build();
			ServiceRequest serviceRequest = request.getServicesManager()
					.getRequestBuilder(serviceData)
					.withInputs(inputMap)
					.withHeaders(headerMap)
					.build();
			orchestrationResult = serviceRequest.invokeServiceAndGetResult();
			printCurrentTimeStamp(operationName, "end");
		} catch (MiddlewareException e) {
			e.printStackTrace();
			// A fresh Result replaces the null one, so callers always get an object back, and -1
			// tells it apart from the opstatus of 0 that success is checked against.
			orchestrationResult = new Result();
			orchestrationResult.addParam(new Param("opstatus", "-1"));
			orchestrationResult.addParam(new Param("errmsg", e.getMessage()));
		}
		return orchestrationResult;
	}

	/** A value for a $filter: an OData string literal, in single quotes with each quote inside it doubled. */
	public static String filterValue(String value){
		// String.valueOf turns null into the text null, so a null value gives 'null' instead of
		// failing; for example O'Brien becomes 'O''Brien'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/** Text for an HTML mail, with the characters that HTML reads as markup escaped. */
	public static String escapeHtml(String text){
		// The ampersand is replaced first, so the ampersands in the entities added afterwards are
		// not escaped a second time; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		// Null comes back as null, and single quotes pass through unchanged.
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String getErrorMessageByCode(String errorCode){
		return null;
	}
	/**
	 * Takes the same steps as invokeMiddlewareService but pins version 1.0 and lets any
	 * MiddlewareException reach the caller, so a failed call shows up as an exception and no end
	 * line is logged.
	 */
	public static Result invokeService(String serviceName, String operationName, 
			Map<String, Object> inputMap, Map<String, Object> headerMap, DataControllerRequest request) throws MiddlewareException, Exception{
		Result orchestrationResult = null;
		printCurrentTimeStamp(operationName, "start");
			OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
					.withServiceId(serviceName)
					.withOperationId(operationName)
					.withVersion("1.0")
					.build();
			ServiceRequest serviceRequest = request.getServicesManager()
					.getRequestBuilder(serviceData)
					.withInputs(inputMap)
					.withHeaders(headerMap)
					.build();
			orchestrationResult = serviceRequest.invokeServiceAndGetResult();
			printCurrentTimeStamp(operationName, "end");
		return orchestrationResult;
	}
	
    /**
     * Logs a RESULTSET header, then the top-level datasets, records and params in that order, each
     * through the matching helper below; result must not be null.
     */
    public static void printKonyResult(Result result, Logger sLogger){

    	List<Dataset> dsList = result.getAllDatasets();
    	List<Record> recordsList = result.getAllRecords();
    	List<Param> paramsList = result.getAllParams();
    	sLogger.debug("RESULTSET: ");
    	printKonyDatasetList(dsList,sLogger);
    	printKonyRecordList(recordsList,sLogger);
    	printKonyParamList(paramsList,sLogger);
    }

    /**
     * Logs each dataset's ID and hands its records to printKonyRecordList; a null or empty list
     * logs nothing.
     */
    public static void printKonyDatasetList(List<Dataset> datasets,Logger sLogger){
    	
    	if(datasets == null || datasets.size() <= 0){
    		return;
    	}
    	for(Dataset dataset : datasets){
    		sLogger.debug("DATASET ID: " +dataset.getId());
    		if(dataset.getAllRecords() != null && dataset.getAllRecords().size() > 0){
    			printKonyRecordList(dataset.getAllRecords(),sLogger);
    		}
    	}
    }
    
    /**
     * Walks depth first: for each record it logs the ID, then the params, the nested records and
     * the nested datasets, recursing back through printKonyDatasetList. Recursion depth therefore
     * follows the nesting of the Result, and null or empty lists stop the descent.
     */
    public static void printKonyRecordList(List<Record> records,Logger sLogger){
    	if(records == null || records.size() <= 0){
    		return;
    	}
    	for(Record record : records){
    		sLogger.debug("RECORD ID: " +record.getId());
    		if(record.getAllParams() != null && record.getAllParams().size() > 0){
    			printKonyParamList(record.getAllParams(),sLogger);
    		}
    		if(record.getAllRecords() != null && record.getAllRecords().size() > 0){
    			printKonyRecordList(record.getAllRecords(),sLogger);
    		}
    		if(record.getAllDatasets() != null && record.getAllDatasets().size() > 0){
    			printKonyDatasetList(record.getAllDatasets(),sLogger);
    		}
    	}
    }
    
    /**
     * Writes one debug line per param with its name and value.
     */
    public static void printKonyParamList(List<Param> params,Logger sLogger){
    	if(params == null || params.size() <= 0){
    		return;
    	}
    	for(Param param : params){
    		sLogger.debug("Param - Name: " +param.getName()+", Value: "+param.getValue());
    	}
    }

 	public static void main(String args[]){
		System.out.println(ServiceUtils.getGUID());
	}
	
	/**
	 * A pass-through call returns the backend's HTTP entity instead of a parsed Result; its
	 * buffered body is read as UTF-8 text. Failures propagate as exceptions.
	 */
	public static String invokeEntityService(String serviceName, String operationName, 
			Map<String, Object> inputMap, Map<String, Object> headerMap, DataControllerRequest request) throws MiddlewareException, Exception{
		String response = "";
		printCurrentTimeStamp(operationName, "start");
		OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
				.withServiceId(serviceName)
				.withOperationId(operationName)
				.withVersion("1.0")
				.build();
		ServiceRequest serviceRequest = request.getServicesManager()
				.getRequestBuilder(serviceData)
				.withInputs(inputMap)
				.withHeaders(headerMap)
				.build();
		BufferedHttpEntity orchestrationResult = serviceRequest.invokePassThroughServiceAndGetEntity();
		response = EntityUtils.toString(orchestrationResult, StandardCharsets.UTF_8);
		printCurrentTimeStamp(operationName, "end");
		return response;
	}
	
	/**
	 * Takes the same steps as invokeService but returns the response as JSON text instead of a
	 * Result.
	 */
	public static String invokeJSONService(String serviceName, String operationName, 
			Map<String, Object> inputMap, Map<String, Object> headerMap, DataControllerRequest request) throws MiddlewareException, Exception{
		String returnData = null;
		printCurrentTimeStamp(operationName, "start");
			OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
					.withServiceId(serviceName)
					.withOperationId(operationName)
					.withVersion("1.0")
					.build();
			ServiceRequest serviceRequest = request.getServicesManager()
					.getRequestBuilder(serviceData)
					.withInputs(inputMap)
					.withHeaders(headerMap)
					.build();
			returnData = serviceRequest.invokeServiceAndGetJson();
			printCurrentTimeStamp(operationName, "end");
		return returnData;
	}
	
	/**
	 * Logs the operation name with the current time to bracket each service call. It does nothing
	 * when the operation name or the type is null or empty.
	 */
	public static void printCurrentTimeStamp(String operationName, String type){
		if(operationName==null || operationName.length()==0)
			return;
		if(type==null || type.length()==0)
			return;
		
		Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
		type = type.toLowerCase()=="start"?"invoke":"end";
		String loggerString = "Service " + type +" time for -> " + operationName + " ::::::::: " + currentTimeStamp;
		LOG.debug(loggerString );			
	}
    
}
