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
 * This class defines a function which decodes an ID that was Base32 encoded, left-padded and encrypted
 * with the keystore key for its ProcessHQ type.
 */
@SuppressFBWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
public class ProcessHqUrlDecodeIdFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_util_urlDecodeId");

  private final transient Supplier<KeyStoreConfig> keyStoreConfigSupplier;
  /**
   * Caches cryptographers by type so they are not recreated and their keys not looked up on every call
   */
  private transient Map<Type, Cryptographer> processHqUrlCryptographerMap = new HashMap<>();
  private final transient KeywordedFunctionHelper keywordHelper;

  private static final String PARAM_ENCODED_STRING = "encodedString";
  private static final String PARAM_TYPE = "type";

  private static final Logger LOG = LoggerFactory.getLogger(ProcessHqUrlDecodeIdFunction.class);

  public ProcessHqUrlDecodeIdFunction(Supplier<KeyStoreConfig> keyStoreConfigSupplier) {
    this.keyStoreConfigSupplier = keyStoreConfigSupplier;

    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_ENCODED_STRING)
        .requiredNotNull(PARAM_TYPE)
        .build(this);
  }

  /**
   * Evaluates the function to decrypt and decode an encoded, encrypted string using the keystore configured on this app server.
   *
   * This is effectively the inverse of ProcessHqUrlEncodeIdFunction
   *
   * The decoding pipeline:
   * 1. Decrypt the given string with the cryptographer for the given type
   * 2. Strip the leading "0" padding
   * 3. Base32 decode the result, which gives the original id
   * @param evalPath defined by Function
   * @param value the args to the function: the encoded string and the type
   * @param context defined by function
   * @return the decoded id of Type STRING
   * @throws ScriptException All exceptions are caught and wrapped in Runtime Exception and thrown back to calling expression
   */
  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Exactly two arguments are accepted.
    check(value, 2, 2);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    try {
      final String encryptedPaddedEncodedId = params.getString(PARAM_ENCODED_STRING);

      // The type argument's value must itself be a Type. It selects the key, so it must be the
      // same type that was used to encode.
      Cryptographer cryptographerForGivenType = ProcessHqUrlEncodingHelper.getProcessHqUrlCryptographer(
          processHqUrlCryptographerMap,
          keyStoreConfigSupplier,
          (Type) params.getValue(PARAM_TYPE).getValue());

      //Decrypt
      final String decryptedPaddedEncodedId = cryptographerForGivenType.decrypt(encryptedPaddedEncodedId);
      //Remove the "0" padding, as this is not part of the encoded id
      final String strippedEncodedId = StringUtils.stripStart(decryptedPaddedEncodedId,
          ProcessHqUrlEncodingHelper.SHORT_OPAQUE_ID_LEFT_PADDING_STR);
      //Base32 decode back to bytes/string
      byte[] idBytes = BaseEncoding.base32().decode(strippedEncodedId);
      // US-ASCII matches the charset the encoder used to turn the id into bytes.
      final String id = new String(idBytes, StandardCharsets.US_ASCII);
      return Type.STRING.valueOf(id);
    } catch (Exception e) {
      // The message names only the type, never the encrypted input or the decoded id.
      String error = "Failed to decode string of type " + params.get(PARAM_TYPE);
      LOG.error(error, e);
      throw new RuntimeException(error, e);
    }
  }
}
