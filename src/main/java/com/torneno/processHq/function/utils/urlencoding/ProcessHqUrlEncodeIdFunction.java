package com.torneno.processHq.function.utils.urlencoding;

import com.torneno.common.crypto.KeyStoreConfig;
import com.torneno.core.crypto.Cryptographer;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.google.common.base.Supplier;
import com.google.common.io.BaseEncoding;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a function which encodes a given ID using Base32 encoding, left-pads it
 * and encrypts it with the keystore key for its ProcessHQ type
 */
@SuppressFBWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
public class ProcessHqUrlEncodeIdFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_util_urlEncodeId");

  private final transient Supplier<KeyStoreConfig> keyStoreConfigSupplier;
  /**
   * Caches cryptographers by type so they are not recreated and their keys not looked up on every call
   */
  private transient Map<Type, Cryptographer> processHqUrlCryptographerMap = new HashMap<>();

  private final transient KeywordedFunctionHelper keywordHelper;


  private static final String PARAM_OBJECT_ID = "objectId";
  //This is the PHQ Type of object (i.e. Investigation, Insight)
  private static final String PARAM_TYPE = "type";

  private static final Logger LOG = LoggerFactory.getLogger(ProcessHqUrlEncodeIdFunction.class);


  public ProcessHqUrlEncodeIdFunction(Supplier<KeyStoreConfig> keyStoreConfigSupplier) {
    this.keyStoreConfigSupplier = keyStoreConfigSupplier;

    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_OBJECT_ID)
        .requiredNotNull(PARAM_TYPE)
        .build(this);
  }

  /**
   * Evaluates the function to get an encoded, encrypted string using the keystore configured on this app server.
   *
   * The encoding pipeline:
   * 1. Base32 encoding of the given id
   * 2. Leading 0 padding up to the minimum length
   * 3. Encryption of the padded encoded id with the cryptographer for the given type
   *
   * @param evalPath defined by Function
   * @param value the args to the function: the object id and the type
   * @param context defined by function
   * @return the encrypted id of Type STRING
   * @throws ScriptException All exceptions are caught and wrapped in Runtime Exception and thrown back to calling expression
   */
  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Exactly two arguments are accepted.
    check(value, 2, 2);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    try {
      // The type argument's value must be a Type. An unmapped type fails in the helper and is
      // wrapped below.
      final String encryptedId = getEncryptedId(params.getString(PARAM_OBJECT_ID), (Type) params.getValue(PARAM_TYPE).getValue());
      return Type.STRING.valueOf(encryptedId);
    } catch (Exception e) {
      String error = "Failed to encode string of type " + params.get(PARAM_TYPE);
      LOG.error(error, e);
      throw new RuntimeException(error, e);
    }
  }

  /**
   * Encodes, pads and encrypts the given id
   * @param id the id to encode and then encrypt
   * @param paramType the ProcessHQ type whose key is used for encryption
   * @return the encrypted ID
   */
  public String getEncryptedId(String id, Type paramType) throws Exception {

    // Padding is omitted, so the output uses only A-Z and 2-7. Characters outside ASCII become "?"
    // when turned into bytes, so such ids do not decode back unchanged.
    String encodedId = BaseEncoding.base32().omitPadding().encode(id.getBytes(StandardCharsets.US_ASCII));

    //Left-pad with the padding character up to the minimum length
    final String paddedEncodedId = StringUtils.leftPad(encodedId, ProcessHqUrlEncodingHelper.SHORT_OPAQUE_ID_MIN_LENGTH,
        ProcessHqUrlEncodingHelper.SHORT_OPAQUE_ID_LEFT_PADDING_STR);

    // The key depends on the type, so the same id encrypts differently per type. Decoding must
    // pass the same type.
    Cryptographer cryptographerForGivenType = ProcessHqUrlEncodingHelper.getProcessHqUrlCryptographer(
        processHqUrlCryptographerMap,
        keyStoreConfigSupplier, paramType);
    //Encrypt the string
    return cryptographerForGivenType.encrypt(paddedEncodedId);
  }

}
