// Stand-in for the host platform: starts Process HQ's Spring context and evaluates the calls read from standard input.
package com.torneno.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.torneno.copilot.generation.CopilotPromptContent;
import com.torneno.copilot.generation.CopilotPromptExtraContentProducer;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.core.expr.reaction.ContextDependentReactionFunction;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.ProcessHqSpringConfig;
import com.torneno.processHq.copilot.ProcessInsightsGenerationFacade;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.AbstractCdt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.xml.namespace.QName;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The host's part: it loads ProcessHqSpringConfig, collects the functions (by name) and reactions (by key) that the
 * context holds, and evaluates calls. A line of input is a name followed by its arguments as a JSON array
 * ({@code phq_util_convertMillisToText [90061000]}), {@code = expression} evaluates an expression (special
 * functions), {@code as NAME} makes the later calls run as that user, and {@code #} starts a comment. Each result is
 * printed as JSON on one line. A JSON object with an {@code "@type"} key is a value of that data type; one with an
 * {@code "@recordField"} key (the field uuid) is a record field reference, with {@code "recordType"} (its uuid) and an
 * optional {@code "path"} (the relationship uuids); {@code {"@user": "maria"}} and {@code {"@group": 102}} are a user
 * and a group; {@code {"@eval": "expression"}} is the value of the expression. {@code copilot process [LOG_ID]} and
 * {@code copilot insight [INSIGHT_ID]} ask for Copilot's prompt content. A line that fails prints {@code ERROR ...}.
 */
public final class ProcessHqHost implements AutoCloseable {
  private static final Gson GSON = new Gson();

  private final AnnotationConfigApplicationContext context;
  private final Map<String, Function> functions = new LinkedHashMap<>();
  private final Map<String, Object> reactions = new LinkedHashMap<>();

  public ProcessHqHost() {
    context = new AnnotationConfigApplicationContext(ProcessHqSpringConfig.class, HostActionObserverSpringConfig.class);
    ServiceContextProvider serviceContextProvider = context.getBean(ServiceContextProvider.class);
    serviceContextProvider.setLocale(Locale.US);
    serviceContextProvider.setTimeZone(TimeZone.getTimeZone("UTC"));
    context.getBeansOfType(FunctionSupplier.class).values()
        .forEach(supplier -> supplier.getFunctions().forEach((id, fn) -> functions.put(id.getName(), fn)));
    context.getBeansOfType(ReactionFunction.class).values().forEach(r -> reactions.put(r.getKey(), r));
    context.getBeansOfType(ContextDependentReactionFunction.class).values().forEach(r -> reactions.put(r.getKey(), r));
  }

  public AnnotationConfigApplicationContext getContext() {
    return context;
  }

  /** Evaluates the function or reaction of this name. */
  public Value call(String name, Value... args) throws Exception {
    AppianScriptContext scriptContext = scriptContext();
    Function function = functions.get(name);
    if (function != null) {
      return function.eval(EvalPath.init(), args, scriptContext);
    }
    Object reaction = reactions.get(name);
    if (reaction instanceof ReactionFunction) {
      return ((ReactionFunction) reaction).activate(args);
    }
    if (reaction instanceof ContextDependentReactionFunction) {
      return ((ContextDependentReactionFunction) reaction).activate(args, scriptContext);
    }
    throw new IllegalArgumentException("No function or reaction named " + name);
  }

  /** Evaluates an expression such as {@code phq_util_evalWithDataStewardSecurityContext(...)}. */
  public Value evaluate(String expression) throws Exception {
    return ParseFactory.create(expression).eval(EvalPath.init(), scriptContext());
  }

  /** Runs one line of input and returns what is printed for it, or null for a blank line or a comment. */
  public String run(String line) {
    String text = line.trim();
    if (text.isEmpty() || text.startsWith("#")) {
      return null;
    }
    try {
      if (text.startsWith("as ")) {
        SpringSecurityContext.setCurrentUser(text.substring(3).trim());
        return null;
      }
      if (text.startsWith("=")) {
        return toJson(evaluate(text.substring(1).trim())).toString();
      }
      int space = text.indexOf(' ');
      String name = space < 0 ? text : text.substring(0, space);
      String rest = space < 0 ? "[]" : text.substring(space + 1).trim();
      if ("copilot".equals(name)) {
        int at = rest.indexOf(' ');
        return copilot(rest.substring(0, at), args(rest.substring(at + 1))[0].getValue());
      }
      return toJson(call(name, args(rest))).toString();
    } catch (Exception e) {
      return "ERROR " + e;
    }
  }

  /** The arguments of a line: a JSON array, each item as a value. */
  private Value[] args(String jsonArray) throws Exception {
    JsonArray json = JsonParser.parseString(jsonArray).getAsJsonArray();
    Value[] args = new Value[json.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = toValue(json.get(i));
    }
    return args;
  }

  /**
   * Copilot's part: {@code process [LOG_ID]} asks the generation facade for the process's prompt content,
   * {@code insight [INSIGHT_ID]} asks the insight summary producer for the insight's extra content.
   */
  @SuppressWarnings("unchecked")
  private String copilot(String request, Object id) throws Exception {
    if ("process".equals(request)) {
      return CopilotPromptContent.forProcess(context.getBean(ProcessInsightsGenerationFacade.class), (String) id, null);
    }
    MiningInsight insight = context.getBean(MiningInsightService.class).get(((Number) id).longValue());
    return CopilotPromptContent.extraContent(context.getBean(CopilotPromptExtraContentProducer.class), insight);
  }

  private AppianScriptContext scriptContext() {
    return AppianScriptContextBuilder.init().serviceContext(context.getBean(ServiceContextProvider.class).get()).build();
  }

  /** JSON to a value: whole numbers are integers, an array is a list, an object a dictionary or a typed record. */
  public Value toValue(JsonElement json) throws Exception {
    if (json == null || json.isJsonNull()) {
      return Type.NULL.nullValue();
    }
    if (json.isJsonPrimitive()) {
      JsonPrimitive p = json.getAsJsonPrimitive();
      if (p.isBoolean()) {
        return Value.valueOf(p.getAsBoolean());
      }
      if (p.isNumber()) {
        double d = p.getAsDouble();
        boolean whole = !p.getAsString().contains(".") && d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE;
        return whole ? Type.INTEGER.valueOf((int) d) : Type.DOUBLE.valueOf(d);
      }
      return Type.STRING.valueOf(p.getAsString());
    }
    if (json.isJsonArray()) {
      List<Value> items = new ArrayList<>();
      for (JsonElement item : json.getAsJsonArray()) {
        items.add(toValue(item));
      }
      return Value.valueOf(items);
    }
    JsonObject object = json.getAsJsonObject();
    if (object.has("@eval")) {
      return evaluate(object.get("@eval").getAsString());
    }
    if (object.has("@user")) {
      return Type.USERNAME.valueOf(object.get("@user").getAsString());
    }
    if (object.has("@group")) {
      return Type.GROUP.valueOf(object.get("@group").getAsInt());
    }
    if (object.has("@recordField")) {
      List<String> path = object.has("path") ? List.of(GSON.fromJson(object.get("path"), String[].class)) : null;
      return Type.RECORD_FIELD.valueOf(new RecordField(object.get("@recordField").getAsString(),
          object.get("recordType").getAsString(), context.getBean(PortableRecordFieldDataSupplier.class), path));
    }
    List<String> keys = new ArrayList<>();
    List<Value> values = new ArrayList<>();
    for (Map.Entry<String, JsonElement> e : object.entrySet()) {
      if (!"@type".equals(e.getKey())) {
        keys.add(e.getKey());
        values.add(toValue(e.getValue()));
      }
    }
    ImmutableDictionary dictionary = new ImmutableDictionary(keys, values);
    return object.has("@type")
        ? Type.getType(new QName(AbstractCdt.NAMESPACE, object.get("@type").getAsString())).valueOf(dictionary)
        : Type.MAP.valueOf(dictionary);
  }

  /** A value, or a plain Java value, as JSON. */
  public static JsonElement toJson(Object value) {
    Object o = value instanceof Value ? ((Value<?>) value).getValue() : value;
    if (o instanceof Value) {
      return toJson(o);
    }
    if (o instanceof ImmutableDictionary) {
      JsonObject object = new JsonObject();
      ((ImmutableDictionary) o).asMap().forEach((k, v) -> object.add(k, toJson(v)));
      return object;
    }
    if (o != null && o.getClass().isArray()) {
      JsonArray array = new JsonArray();
      for (int i = 0; i < Array.getLength(o); i++) {
        array.add(toJson(Array.get(o, i)));
      }
      return array;
    }
    if (o instanceof Date) {
      return new JsonPrimitive(((Date) o).toInstant().toString());
    }
    if (o instanceof Number || o instanceof Boolean || o instanceof String || o == null) {
      return GSON.toJsonTree(o);
    }
    return new JsonPrimitive(o.toString());
  }

  @Override
  public void close() {
    context.close();
  }

  public static void main(String[] args) throws Exception {
    try (ProcessHqHost host = new ProcessHqHost();
         BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        String out = host.run(line);
        if (out != null) {
          System.out.println(out);
        }
      }
    }
  }
}
