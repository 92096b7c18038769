/*
 * Static helpers for Retrofit HTTP failures: they parse an error body into an API or validation
 * error model with Gson, and classify a Throwable by status code or as a network-level
 * IOException.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import network.ApiErrorResponse;
import validation.ValidationErrorResponse;

import retrofit2.adapter.rxjava.HttpException;

public class HttpErrorUtils {

	public static ApiErrorResponse parseErrorResponse(HttpException e){

		Gson gson = new Gson();

		// The error body is read as a string, which consumes it, so only one parse per exception
		// can succeed.
		ResponseBody responseBody = e.response().errorBody();

		TypeAdapter<ApiErrorResponse> adapter = gson.getAdapter(ApiErrorResponse.class);
		// An IOException while reading or parsing is printed and the method returns null, so
		// callers must handle a null result.
		try {
			ApiErrorResponse errorParser = adapter.fromJson(responseBody.string());
			return errorParser;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return null;

	}

	public static ValidationErrorResponse parseValidationErrors(HttpException e){

		Gson gson = new Gson();

		ResponseBody responseBody = e.response().errorBody();

		TypeAdapter<ValidationErrorResponse> adapter = gson.getAdapter(ValidationErrorResponse.class);
		try {
			ValidationErrorResponse errorParser = adapter.fromJson(responseBody.string());
			return errorParser;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return null;

	}

	public static boolean isNotFound(Throwable t){
		return ((t instanceof HttpException) && ((HttpException)t).code() == 404);
	}

	public static boolean isUnauthorized(Throwable t){
		// Both 401 and 403 count as unauthorized.
		return ((t instanceof HttpException) && (((HttpException) t).code() == 401 || ((HttpException) t).code() == 403));
	}

	public static boolean isUnprocessable(Throwable t){
		return ((t instanceof HttpException) && ((HttpException)t).code() == 422);
	}


	public static ApiErrorResponse parseApiError(HttpException e){
		return parseErrorResponse(e);
	}

	/**
	 * The server could not be reached (no connection, timeout, unknown host), as opposed to an
	 * error answer.
	 */
	public static boolean isNetworkError(Throwable t){
		// Any IOException qualifies, including one raised while reading a response.
		return t instanceof IOException;
	}
}
