package com.portal.overDue;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MiddlewareException;
import com.portal.common.utils.ServiceUtils;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Marks overdue applications: every application in STATUS002 whose days since StartDate exceed its
 * Duration is set to STATUS003.
 */
public class Overdue implements JavaService2 {

	private static HashMap<String, String> ERROR_CODE = new HashMap<>();
	static {
        // ERROR CODE for Overdue
		ERROR_CODE.put("01", "Error while getting application record");
        ERROR_CODE.put("02", "Error while getting data from updating record");
    }
	private static final Logger LOG = Logger.getLogger(Overdue.class);

	@Override
	public Object invoke(String methodName, Object[] inputArray, DataControllerRequest dcRequest,
			DataControllerResponse dcResponse) throws Exception {
		Result result = new Result();
		try {
			// getOverdue catches its own exceptions, so this catch only sees failures before that
			// point; the caller then gets an empty Result.
			result = getOverdue(inputArray, dcRequest, dcResponse);
		} catch (Exception e) {
			LOG.error("invoke " + e);
		}
		return result;
	}

	public Result getOverdue(Object[] inputArray, DataControllerRequest dcRequest, DataControllerResponse dcResponse)
			throws MiddlewareException, Exception {
		String startDate = null;
		Result finalResult = new Result();
		try {
			Result resultOverdue = new Result();
			Result resultUpdate = new Result();
			HashMap<String, Object> inputMapOverdue = new HashMap<>();
			HashMap<String, Object> headersMessage = new HashMap<>();
			inputMapOverdue.put("$filter", "ApplicationStatus eq STATUS002");
			resultOverdue = ServiceUtils.invokeService("EvaluationDBServices", "getApplications", inputMapOverdue,
					headersMessage, dcRequest);

			if (resultOverdue.getParamValueByName("opstatus").equals("0")) {

				Dataset ds = resultOverdue.getDatasetById("applications");
				if (ds != null && ds.getAllRecords().size() > 0) {
					for (int i = 0; i < ds.getAllRecords().size(); i++) {
					Record r = ds.getRecord(i);
					String Duration = r.getParamValueByName("Duration");
					startDate = r.getParamValueByName("StartDate");
					String applicationID = r.getParamValueByName("ID");
					if (Duration == null || startDate == null) continue;
					// StartDate is read by position as yyyy-MM-dd: characters 0-3 are the year,
					// 5-6 the month and 8-9 the day. Anything after the tenth character, such as a
					// time part, is ignored.
					LocalDate startday = LocalDate.of(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(5, 7)), Integer.parseInt(startDate.substring(8, 10)));
					LocalDate today = LocalDate.now();
					// total number of days elapsed since the start date
					long days = ChronoUnit.DAYS.between(startday, today);
					
						// The comparison is strict: with Duration 5, an application started 5 days
						// ago is left alone, and at 6 days it is updated. A non-numeric Duration
						// throws and ends the scan with code 03.
						if(days>Integer.parseInt(Duration)) {
						HashMap<String, Object> inputMapUpdate = new HashMap<>();
						inputMapUpdate.put("ID", applicationID);
						inputMapUpdate.put("ApplicationStatus", "STATUS003");
						resultUpdate = ServiceUtils.invokeService("EvaluationDBServices", "updateApplication",
								inputMapUpdate, headersMessage, dcRequest);
						finalResult.addParam(new Param("Sucess", "Updated"));
						}
						else {
							finalResult.addParam(new Param("Sucess", "Updated"));
						}
							
					}
					// This return is reached only when at least one application was listed. With
					// none, the result carries no params.
					return finalResult;
				}
			} else {
				String ErrorMessage = ERROR_CODE.get("01");
				finalResult.addParam(new Param("ErrorMessage",ErrorMessage));
				finalResult.addParam(new Param("ErrorCode","01"));
			}

		} catch (Exception error) {
			LOG.error("Exception in getOverdue" + error);
			finalResult.addParam(new Param("ErrorMessage",error.toString()));
			// Code 03 is not in ERROR_CODE; it marks any thrown exception.
			finalResult.addParam(new Param("ErrorCode","03"));
		}

		return finalResult;
	}
}
