/*
 * Turns an annotated interface method into a reusable request template. ServiceMethodBuilder reads
 * the method's annotations once, records the HTTP verb and relative URL, and maps each parameter
 * position either to a query name (ParamAlias) or to a body name (Field or Body). ApiServiceMethod
 * keeps those maps, and buildRequest, called for each invocation with the arguments in parameter
 * order, appends query parameters to the ServerConfig base URL and has buildBody produce either a
 * JSON or a form-encoded body. The response class is taken from the first type argument of the
 * method's generic return type.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServiceMethod<T> {

  private final String relativeUrl;
  private final String httpMethod;
  private final Class responseClass;
  private final boolean jsonBody;
  /**
   * Keyed by zero-based parameter position; a position with no entry is not a query parameter.
   */
  private final HashMap<Integer, String> queryParamNames;
  /**
   * Keyed the same way as queryParamNames; a parameter sits in exactly one of the two maps.
   */
  private final HashMap<Integer, String> bodyParamNames;

  private final ServerConfig serverConfig;

  ApiServiceMethod(ServiceMethodBuilder builder) {
    super();
    this.httpMethod = builder.httpMethod;
    this.relativeUrl = builder.relativeUrl;
    this.queryParamNames = builder.queryParamNames;
    this.bodyParamNames = builder.bodyParamNames;
    this.responseClass = builder.responseClass;
    this.serverConfig = builder.serverConfig;
    this.jsonBody = builder.isJsonBody;
  }

  /**
   * Flattens nested lists depth-first into one array, so [1, [2, 3]] adds 1, 2, 3; a null list or
   * sublist adds nothing.
   */
  private void appendList(JSONArray ja, List<?> list) {
    if (list == null) {
      return;
    }
    for (Object item : list) {
      if (item instanceof List) {
        appendList(ja, (List<?>) item);
      } else {
        ja.put(item);
      }
    }
  }

  /**
   * Argument i pairs with bodyParamNames.get(i), and positions without a name (query parameters)
   * are skipped. Any exception is logged and yields an empty body.
   */
  private String buildBody(Object... args) {
    if (args == null) {
      return "";
    }
    if (bodyParamNames == null) {
      return "";
    }

    final int argsCount = args.length;
    try {
      // One Body parameter anywhere switches every body parameter, Field ones included, to JSON;
      // list values become flattened arrays, and org.json drops a key whose value is null.
      if (jsonBody) {
        JSONObject jsObject = new JSONObject();
        for (int i = 0; i < argsCount; i++) {
          final String key = bodyParamNames.get(i);
          if (key != null && !key.isEmpty()) {
            final Object val = args[i];
            if (val instanceof List) {
              JSONArray ja = new JSONArray();
              appendList(ja, (List<?>) val);
              jsObject.put(key, ja);
            } else {
              jsObject.put(key, val);
            }
          }
        }
        return jsObject.toString();
      } else {
        // Form mode joins name=value pairs with '&'; with names {1:"a", 2:"b"} and args ("q", 5,
        // "x y") the body is "a=5&b=x+y", and a null argument is sent as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < argsCount; i++) {
          if (!TextUtils.isEmpty(bodyParamNames.get(i))) {
            String value;
            if (args[i] instanceof String) {
              value = (String) args[i];
            } else {
              value = String.valueOf(args[i]);
            }
            // The first pair gets no leading '&'.
            if (sb.length() == 0) {
              sb.append(bodyParamNames.get(i)).append("=");
            } else {
              sb.append("&").append(bodyParamNames.get(i)).append("=");
            }
            sb.append(URLEncoder.encode(value, "UTF-8"));
          }
        }
        return sb.toString();
      }
    } catch (Exception e) {
      ErrorLogger.error(e);
    }
    return "";
  }

  /**
   * The base URL and relativeUrl are concatenated as-is, so any separating slash must come from
   * one of them. Query values go through Uri.Builder, which percent-encodes them; a null argument
   * becomes the text "null".
   */
  ApiRequest buildRequest(Object... args) {
    final Uri.Builder builder = Uri.parse(serverConfig.getBaseUrl() + relativeUrl).buildUpon();
    if (args != null) {
      int argsCount = args.length;
      for (int i = 0; i < argsCount; i++) {
        final Object val = args[i];
        // Surplus arguments beyond the declared parameters find no name and are ignored.
        if (!TextUtils.isEmpty(queryParamNames.get(i))) {
          builder.appendQueryParameter(queryParamNames.get(i), String.valueOf(val));
        }
      }
    }
    // The body is built from the same arguments for every verb; GET methods can have no body
    // parameters (build rejects them), so their body comes out empty.
    return new ApiRequest(
        builder.build().toString(),
        serverConfig.getBaseUrl(),
        httpMethod,
        buildBody(args),
        jsonBody,
        responseClass);
  }

  /**
   * Collects and validates everything ApiServiceMethod needs from one reflected Method; build must
   * be called once after construction.
   */
  static final class ServiceMethodBuilder {
    final Annotation[] methodAnnotations;
    final Annotation[][] parameterAnnotations;
    final Method method;
    final Class responseClass;
    final ServerConfig serverConfig;

    String httpMethod;
    String relativeUrl;
    HashMap<Integer, String> queryParamNames;
    HashMap<Integer, String> bodyParamNames;
    boolean hasUrlParam;
    boolean hasBodyParam;
    boolean isJsonBody;
    boolean isFormEncoded;
    boolean hasFormField;
    boolean isMultipart;
    boolean hasPart;
    boolean hasRequestBody;

    public ServiceMethodBuilder(ServerConfig serverConfig, Method method) {
      super();
      this.serverConfig = serverConfig;
      this.method = method;
      this.queryParamNames = new HashMap<>();
      this.bodyParamNames = new HashMap<>();
      this.methodAnnotations = method.getAnnotations();
      this.method.getGenericParameterTypes();
      this.parameterAnnotations = method.getParameterAnnotations();
      // A non-generic return type leaves responseClass null; a type argument that is itself
      // generic or a wildcard is not a Class and fails the cast here.
      Type returnType = method.getGenericReturnType();
      if (returnType instanceof ParameterizedType) {
        Type[] types = ((ParameterizedType) returnType).getActualTypeArguments();
        responseClass = (Class) types[0];
      } else {
        responseClass = null;
      }
    }

    /**
     * Adds the 1-based position, so p = 0 reads "(parameter #1)".
     */
    private RuntimeException parameterError(int p, String message, Object... args) {
      return messageError(message + " (parameter #" + (p + 1) + ")", args);
    }

    private RuntimeException messageError(String message, Object... args) {
      return throwableError(null, message, args);
    }

    /**
     * Formats the message with String.format, then appends the declaring class's simple name and
     * method name; it returns the exception so callers write throw themselves.
     */
    private RuntimeException throwableError(Throwable cause, String message, Object... args) {
      message = String.format(message, args);
      return new IllegalArgumentException(
          message
              + "\n"
              + "    for method "
              + method.getDeclaringClass().getSimpleName()
              + "."
              + method.getName(),
          cause);
    }

    /**
     * When several ParamAlias values are present the last one wins; build calls this only after
     * hasQueryAnnotation succeeded.
     */
    private String queryNameFromAnnotations(int p, Annotation[] annotations) {
      String name = null;
      for (Annotation annotation : annotations) {
        String annotationName = queryNameFromAnnotation(p, annotation);
        if (annotationName != null) {
          name = annotationName;
        }
      }
      if (name == null) {
        throw parameterError(p, "No NetServer annotation found.");
      }
      return name;
    }

    private String queryNameFromAnnotation(int p, Annotation annotation) {
      if (annotation instanceof ParamAlias) {
        return ((ParamAlias) annotation).value();
      }
      return null;
    }

    /**
     * A second verb annotation on the same method throws. An empty URL leaves relativeUrl null,
     * which build later reports as a missing URL.
     */
    private void setMethodAndUrl(String httpMethod, String url, boolean hasBody) {
      if (this.httpMethod != null) {
        throw messageError(
            "Only one HTTP method is allowed. Found: %s and %s.", this.httpMethod, httpMethod);
      }
      this.httpMethod = httpMethod;
      this.hasRequestBody = hasBody;
      if (url.isEmpty()) {
        return;
      }
      int question = url.indexOf('?');
      // Only a non-empty query string is checked: "list?page={p}" throws, "list?page=1" passes,
      // and a trailing '?' skips the check.
      if (question != -1 && question < url.length() - 1) {
        // Ensure the query string does not have any named parameters.
        String queryParams = url.substring(question + 1);
        Matcher queryParamMatcher = PATH_PARAM_PATTERN.matcher(queryParams);
        if (queryParamMatcher.find()) {
          throw messageError(
              "URL query string \"%s\" must not have replace block. "
                  + "For dynamic query parameters use @Query.",
              queryParams);
        }
      }
      this.relativeUrl = url;
    }

    /**
     * GET is recorded as having no request body and POST as having one; other annotations are
     * ignored.
     */
    private void parseMethodAnnotation(Annotation annotation) {
      if (annotation instanceof GET) {
        this.setMethodAndUrl("GET", ((GET) annotation).value(), false);
      } else if (annotation instanceof POST) {
        this.setMethodAndUrl("POST", ((POST) annotation).value(), true);
      }
    }

    private boolean hasQueryAnnotation(Annotation[] annotations) {
      for (Annotation annotation : annotations) {
        if (annotation instanceof ParamAlias) {
          return true;
        }
      }
      return false;
    }

    private String bodyNameFromAnnotation(int p, Annotation annotation) {
      if (annotation instanceof Field) {
        return ((Field) annotation).value();
      } else if (annotation instanceof Body) {
        // Setting the flag here makes the whole method JSON-bodied, not just this parameter.
        isJsonBody = true;
        return ((Body) annotation).value();
      }
      return null;
    }

    /**
     * Any parameter without ParamAlias must carry Field or Body, otherwise build fails.
     */
    private String bodyNameFromAnnotations(int p, Annotation[] annotations) {
      String name = null;
      for (Annotation annotation : annotations) {
        String annotationName = bodyNameFromAnnotation(p, annotation);
        if (annotationName != null) {
          name = annotationName;
        }
      }
      if (name == null) {
        throw parameterError(p, "No NetServer annotation found.");
      }
      return name;
    }

    public ApiServiceMethod build() {
      // Method annotations are parsed before parameters so the verb and URL are known for the
      // checks that follow.
      for (Annotation annotation : methodAnnotations) {
        parseMethodAnnotation(annotation);
      }

      if (httpMethod == null) {
        throw messageError("HTTP method annotation is required (e.g., @GET, @POST, etc.).");
      }

      if (!hasRequestBody) {
        if (isMultipart) {
          throw messageError(
              "Multipart can only be specified on HTTP methods with request body (e.g., @POST).");
        }
        if (isFormEncoded) {
          throw messageError(
              "FormUrlEncoded can only be specified on HTTP methods with "
                  + "request body (e.g., @POST).");
        }
      }

      int parameterCount = parameterAnnotations.length;
      for (int p = 0; p < parameterCount; p++) {
        Annotation[] annotations = parameterAnnotations[p];
        if (annotations == null) {
          throw parameterError(p, "No NetServer annotation found.");
        } else {
          // ParamAlias takes precedence, so a parameter carrying both ParamAlias and Field is
          // treated as a query parameter.
          if (hasQueryAnnotation(annotations)) {
            queryParamNames.put(p, queryNameFromAnnotations(p, annotations));
          } else {
            bodyParamNames.put(p, bodyNameFromAnnotations(p, annotations));
            hasBodyParam = true;
          }
        }
      }

      if (relativeUrl == null && !hasUrlParam) {
        throw messageError("Missing either @%s URL or @Url parameter.", httpMethod);
      }
      // For a GET method, any parameter that is not a query parameter is rejected here.
      if (!isFormEncoded && !isMultipart && !hasRequestBody && hasBodyParam) {
        throw messageError("Non-body HTTP method cannot contain @Body.");
      }
      if (isFormEncoded && !hasFormField) {
        throw messageError("Form-encoded method must contain at least one @Field.");
      }
      if (isMultipart && !hasPart) {
        throw messageError("Multipart method must contain at least one @Part.");
      }

      return new ApiServiceMethod<>(this);
    }
  }

  /**
   * Matches a {name} block whose name starts with a letter followed by letters, digits, '_' or
   * '-'; "{id}" matches, "{1d}" does not.
   */
  static final Pattern PATH_PARAM_PATTERN = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9_-]*)\\}");
}
