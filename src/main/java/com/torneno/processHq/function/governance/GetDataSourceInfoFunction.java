/*
 * Exposes an expression function that describes the data source behind a record type. eval reads
 * three required keyword arguments and resolves an icon provider for the record type, source type
 * and source UUID. From these it builds a map with the source type text, an absolute icon image
 * URI, a localized icon caption and, for database sources, the database display name. Any
 * exception along the way is logged with the record type UUID and becomes a null map.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordDatabaseSourceIcon;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.services.spring.ServiceContextProvider;

import org.apache.log4j.Logger;

public class GetDataSourceInfoFunction extends Function {

  private static final long serialVersionUID = 1L;

  private static final Logger LOG = Logger.getLogger(GetDataSourceInfoFunction.class);

  private static final String FN_NAME = "getDataSourceInfoFunction";

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String RECORD_TYPE_UUID = "recordTypeUuid";

  private static final String SOURCE_UUID = "sourceUuid";

  private static final String SOURCE_TYPE = "sourceType";

  /**
   * All three keywords are declared required and non-null; eval parses its arguments with this
   * helper through toKeywordedMap.
   */
  private final transient KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(RECORD_TYPE_UUID)
      .requiredNotNull(SOURCE_UUID)
      .requiredNotNull(SOURCE_TYPE)
      .build(this);

  private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;

  private final transient ServiceContextProvider serviceContextProvider;

  public GetDataSourceInfoFunction(
      RecordSourceIconProviderProvider recordSourceIconProviderProvider,
      ServiceContextProvider serviceContextProvider) {
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
    this.serviceContextProvider = serviceContextProvider;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
    String recordTypeUuid = keywordMap.getString(RECORD_TYPE_UUID);
    String sourceUuid = keywordMap.getString(SOURCE_UUID);
    String sourceTypeName = keywordMap.getString(SOURCE_TYPE);

    try {
      // Enum valueOf throws IllegalArgumentException when the name matches no RecordSourceType
      // constant, and the catch below then yields the null map.
      RecordSourceType sourceType = RecordSourceType.valueOf(sourceTypeName);
      RecordSourceIconProvider recordSourceIconProvider = recordSourceIconProviderProvider
          .getRecordSourceIconProvider(recordTypeUuid, sourceType, sourceUuid);
      SourceIcon sourceIcon = recordSourceIconProvider.get(sourceUuid, true, false);

      // Stays null unless the icon is a database icon that reports a database type, so other
      // sources get a databaseType entry built from null.
      String databaseTypeName = null;
      String baseUri = context.getExpressionEnvironment().getSettingsProvider().getSuiteBaseUri();
      if (sourceIcon instanceof RecordDatabaseSourceIcon) {
        RecordDatabaseSourceIcon recordSourceIcon = (RecordDatabaseSourceIcon) sourceIcon;

        DatabaseType databaseType = recordSourceIcon.getDatabaseType();
        if (databaseType != null) {
          databaseTypeName = databaseType.getDisplayName();
        }
      }

      // The base URI and the icon URI are joined by plain string concatenation, with no separator
      // added between them.
      Value<String> sourceIconImageUri = Type.STRING.valueOf(baseUri + sourceIcon.getUri());

      ImmutableDictionary sourceInfo = FluentImmutableDictionary.create()
          .put("sourceType", Type.STRING.valueOf(sourceType.getText()))
          .put("sourceIconImage", sourceIconImageUri)
          .put("sourceIconCaption",
              Type.STRING.valueOf(sourceIcon.getCaption(serviceContextProvider.get().getLocale())))
          .put("databaseType", Type.STRING.valueOf(databaseTypeName))
          .toImmutableDictionary();

      return Type.MAP.valueOf(sourceInfo);
    } catch (Exception error) {
      LOG.error("Failed to obtain the Data Source information for the record type: " + recordTypeUuid, error);
    }

    return Type.MAP.nullValue();
  }
}
