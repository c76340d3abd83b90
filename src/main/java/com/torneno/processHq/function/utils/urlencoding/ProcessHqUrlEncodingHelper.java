package com.torneno.processHq.function.utils.urlencoding;

import com.torneno.common.crypto.KeyStoreConfig;
import com.torneno.core.crypto.Cryptographer;
import com.torneno.core.crypto.KeyAlias;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDtoConstants;
import com.torneno.core.expr.portable.cdt.ProcessMiningInsightDtoConstants;
import com.torneno.core.expr.portable.cdt.ProcessMiningInvestigationDtoConstants;
import com.torneno.core.expr.portable.cdt.ProcessMiningScopeDtoConstants;
import com.google.common.base.Supplier;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Shared by the encode and decode functions, so both apply the same padding, length and key
 * choice.
 */
public final class ProcessHqUrlEncodingHelper {
  private ProcessHqUrlEncodingHelper(){}
  /**
   * The constant used as left padding of the encoded id.
   *
   * NOTE: The decode function strips this leading padding before Base32 decoding.
   */
  protected static final String SHORT_OPAQUE_ID_LEFT_PADDING_STR = "0";
  /**
   * The minimum length of the Base32 encoded id before encryption. Shorter ids are left-padded
   * up to this length; longer ids are left unchanged.
   */
  protected static final int SHORT_OPAQUE_ID_MIN_LENGTH = 16;
  /**
   * Each ProcessHQ type has its own key alias. Any type not listed here cannot be encoded or
   * decoded.
   */
  public static KeyAlias getKeyAliasForType(Type type) {
    QName qname = type.getQName();

    if(qname.equals(ProcessMiningInsightDtoConstants.QNAME)) {
      return KeyAlias.PROCESS_HQ_INSIGHT;
    }
    if(qname.equals(ProcessMiningInvestigationDtoConstants.QNAME)){
      return KeyAlias.PROCESS_HQ_INVESTIGATION;
    }
    if(qname.equals(ProcessMiningScopeDtoConstants.QNAME)){
      return KeyAlias.PROCESS_HQ_VIEW;
    }
    if(qname.equals(ProcessMiningCustomKpiDtoConstants.QNAME)){
      return KeyAlias.PROCESS_HQ_KPI;
    }

    // A new type needs its own branch above before either function accepts it.
    throw new RuntimeException("Unexpected type. Please add a new type in ProcessHqUrlEncodingHelper");
  }

  /**
   * Returns the cached cryptographer for the given type, creating and checking it on first use.
   * Shared by the encode and decode functions.
   * @return the cryptographer for the given type
   */
  protected static Cryptographer getProcessHqUrlCryptographer(
      Map<Type,Cryptographer> processHqUrlCryptographerMap,
      Supplier<KeyStoreConfig> keyStoreConfigSupplier,
      Type type
  ) {
    synchronized (processHqUrlCryptographerMap) {
    // Entries are only ever put after passing the test below, so a cached value is never null.
    if(processHqUrlCryptographerMap.get(type) == null) {
      //Instantiate a cryptographer
      Cryptographer processHqUrlCryptographer = keyStoreConfigSupplier.get().getCryptographer(getKeyAliasForType(type));

      //Encrypt a simple message to ensure that the Cryptographer is not bad
      try {
        // A trial encryption makes a bad key fail on first use with a clear error rather than
        // later inside encode or decode.
        processHqUrlCryptographer.encrypt("1234");
      } catch (Exception e) {
        // The failing cryptographer is not cached, so the next call builds and tests it again.
        throw new IllegalArgumentException("Invalid cryptographer given", e);
      }
      // Cached only after the test succeeds.
      processHqUrlCryptographerMap.put(type, processHqUrlCryptographer);
    }
    return processHqUrlCryptographerMap.get(type);
    }
  }
}
