/*
 * Expression function that takes the keywords miningProcessUuid, isDataGovernorContext and
 * expression, and evaluates the expression under the data steward privilege context of
 * DataStewardPrivilegeEscalator. As a SpecialFunction it receives unevaluated argument trees:
 * eval0 first evaluates the mining process UUID and the governor flag, builds a fresh
 * CurrentUserRecordAccessCheckerForProcessHq and an optional governor checker, then hands
 * runWithPrivileges a lambda that evaluates the expression tree only once the context is in place.
 * Calling it again from inside that context is refused. The factory, the public constructors, the
 * copy constructors and defer0 all pass the same eight services along to every new tree node.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.record.service.CurrentUserDataGovernorChecker;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.personalization.GroupService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class EvalWithDataStewardSecurityContextFn extends SpecialFunction {
    public static final String FN_NAME = "phq_util_evalWithDataStewardSecurityContext";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * Order here fixes the positions after reorderKeywords: index 0 is the UUID, 1 the governor
     * flag, 2 the expression.
     */
    private static final String[] KEYWORDS = new String[] {"miningProcessUuid", "isDataGovernorContext", "expression"};

    private final DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;
    private final SecurityEscalator securityEscalator;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final SecurityContextProvider securityContextProvider;
    private final KdbRdbmsIdBinder kdbRdbmsIdBinder;
    private final GroupService groupService;
    private final MiningProcessService miningProcessService;
    private final DataFabricDependencyService dataFabricDependencyService;

    /**
     * Both factory methods close over the same services. The no-argument form builds the default
     * instance, and the parsing form uses the given token, id and args with no lexical path or
     * context.
     */
    public static SpecialFactory getSpecialFactory(DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
                                                   SecurityEscalator securityEscalator,
                                                   RecordTypeDefinitionService recordTypeDefinitionService,
                                                   SecurityContextProvider securityContextProvider,
                                                   KdbRdbmsIdBinder kdbRdbmsIdBinder,
                                                   GroupService groupService,
                                                   MiningProcessService miningProcessService,
                                                   DataFabricDependencyService dataFabricDependencyService) {
        return new SpecialFactory() {
            @Override
            public SpecialFunction newInstance() {
                return new EvalWithDataStewardSecurityContextFn(
                    dataStewardPrivilegeEscalator,
                    securityEscalator,
                    recordTypeDefinitionService,
                    securityContextProvider,
                    kdbRdbmsIdBinder,
                    groupService,
                    miningProcessService,
                    dataFabricDependencyService
                );
            }

            @Override
            public SpecialFunction newInstance(TokenText token, Id id, Args args) {
                return new EvalWithDataStewardSecurityContextFn(
                        null,
                        null,
                        token,
                        id,
                        args,
                        dataStewardPrivilegeEscalator,
                        securityEscalator,
                        recordTypeDefinitionService,
                        securityContextProvider,
                        kdbRdbmsIdBinder,
                        groupService,
                        miningProcessService,
                        dataFabricDependencyService
                );
            }
        };
    }

    /*-----------------------------------------------------------*\
     * CONSTRUCTORS                                              *
    \*-----------------------------------------------------------*/

    public EvalWithDataStewardSecurityContextFn(DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
                                                SecurityEscalator securityEscalator,
                                                RecordTypeDefinitionService recordTypeDefinitionService,
                                                SecurityContextProvider securityContextProvider,
                                                KdbRdbmsIdBinder kdbRdbmsIdBinder,
                                                GroupService groupService,
                                                MiningProcessService miningProcessService,
                                                DataFabricDependencyService dataFabricDependencyService) {
        // Delegates with a token and args built from FN_NAME and with no lexical path or context.
        this(
                null,
                null,
                new TokenText(FN_NAME),
                FN_ID,
                Args.newInstance(FN_NAME),
                dataStewardPrivilegeEscalator,
                securityEscalator,
                recordTypeDefinitionService,
                securityContextProvider,
                kdbRdbmsIdBinder,
                groupService,
                miningProcessService,
                dataFabricDependencyService
        );
    }

    public EvalWithDataStewardSecurityContextFn(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id, Args args, DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator, SecurityEscalator securityEscalator, RecordTypeDefinitionService recordTypeDefinitionService, SecurityContextProvider securityContextProvider, KdbRdbmsIdBinder kdbRdbmsIdBinder, GroupService groupService, MiningProcessService miningProcessService, DataFabricDependencyService dataFabricDependencyService) {
        super(lexicalEvalPath, lexicalContext, source, id, args);
        this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
        this.securityEscalator = securityEscalator;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.securityContextProvider = securityContextProvider;
        this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
        this.groupService = groupService;
        this.miningProcessService = miningProcessService;
        this.dataFabricDependencyService = dataFabricDependencyService;
    }

    /**
     * Copy constructors pass on every service. Any new field must be added here, in the other
     * constructors, in defer0 and in the factory, or rewritten trees will carry null.
     */
    protected EvalWithDataStewardSecurityContextFn(EvalWithDataStewardSecurityContextFn copy, Type castType) {
        super(copy, castType);
        this.dataStewardPrivilegeEscalator = copy.dataStewardPrivilegeEscalator;
        this.securityEscalator = copy.securityEscalator;
        this.recordTypeDefinitionService = copy.recordTypeDefinitionService;
        this.securityContextProvider = copy.securityContextProvider;
        this.kdbRdbmsIdBinder = copy.kdbRdbmsIdBinder;
        this.groupService = copy.groupService;
        this.miningProcessService = copy.miningProcessService;
        this.dataFabricDependencyService = copy.dataFabricDependencyService;
    }

    private EvalWithDataStewardSecurityContextFn(EvalWithDataStewardSecurityContextFn copy, Tree[] body) {
        super(copy, body);
        this.dataStewardPrivilegeEscalator = copy.dataStewardPrivilegeEscalator;
        this.securityEscalator = copy.securityEscalator;
        this.recordTypeDefinitionService = copy.recordTypeDefinitionService;
        this.securityContextProvider = copy.securityContextProvider;
        this.kdbRdbmsIdBinder = copy.kdbRdbmsIdBinder;
        this.groupService = copy.groupService;
        this.miningProcessService = copy.miningProcessService;
        this.dataFabricDependencyService = copy.dataFabricDependencyService;
    }

    @Override
    public EvalWithDataStewardSecurityContextFn withChildren(Tree[] body) {
        return new EvalWithDataStewardSecurityContextFn(this, body);
    }

    @Override
    public Tree withCastType(Type castType) {
        // An unchanged cast type returns this and skips the copy.
        if (sameCastType(castType))
            return this;
        else
            return new EvalWithDataStewardSecurityContextFn(this, castType);
    }

    /*-----------------------------------------------------------*\
     * EVAL                                                      *
    \*-----------------------------------------------------------*/

    @Override
    public boolean supportsKeywords() {
        return true;
    }

    @Override
    public String[] getKeywords() {
        // Returns a clone so callers cannot change the shared static array.
        return KEYWORDS.clone();
    }

    @Override
    protected String[] getExpectedKeywords() {
        return getKeywords();
    }

    @Override
    protected Value eval(EvalPath evalPath, AppianScriptContext context, Value[] arguments) throws ParseTreeException {
        // The pre-evaluated path is rejected because the expression must not be evaluated before
        // the privilege context is set.
        throw new ParseTreeException("Cannot evaluate " + FN_NAME + " with pre-evaluated parameters");
    }

    @SuppressFBWarnings("DLS_DEAD_LOCAL_STORE")
    @Override
    protected Value eval0(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException {
        // Exactly three arguments are required, since the minimum and maximum are both the keyword
        // count.
        ParameterCountException.check(body, KEYWORDS.length, KEYWORDS.length);
        Tree[] orderedBody = reorderKeywords(body);

        Tree miningProcessUuidTree = orderedBody[0];
        Tree isDataGovernorContextTree = orderedBody[1];
        Tree expressionTree = orderedBody[2];

        try {
            // Nesting is blocked. The IllegalStateException is a RuntimeException, so the first
            // catch rethrows it unchanged.
            if (dataStewardPrivilegeEscalator.isInContextWhereDataStewardCanViewRecordTypes()) {
                throw new IllegalStateException("Trying to re-enter this method when it is already in effect");
            }

            Value<String> miningProcessUuidVal = Type.STRING.cast(miningProcessUuidTree.eval(evalPath, context).dereference(), context.getSession());
            // A null UUID gives a checker that can grant access only through data stewardship,
            // because its analyst and inclusion checks return false for null.
            String miningProcessUuid = miningProcessUuidVal.isNull() ? null : miningProcessUuidVal.getValue();

            // A new checker is created for each evaluation, so its caches last only for this call.
            DataStewardPrivilegeEscalator.CurrentUserRecordAccessChecker currentUserRecordAccessChecker =
                new CurrentUserRecordAccessCheckerForProcessHq(
                    securityEscalator,
                    recordTypeDefinitionService,
                    miningProcessService,
                    securityContextProvider,
                        kdbRdbmsIdBinder,
                        dataFabricDependencyService,
                    miningProcessUuid
                );

            // The governor flag is evaluated after the UUID and before the expression. When it is
            // false, null is passed on as the governor checker.
            CurrentUserDataGovernorChecker currentUserDataGovernorChecker = createDataGovernorCheckerOrNull(isDataGovernorContextTree, evalPath, context);

            // The expression is wrapped in a lambda so that runWithPrivileges decides when it
            // runs, inside the escalated context.
            return dataStewardPrivilegeEscalator.runWithPrivileges(
                currentUserRecordAccessChecker,
                currentUserDataGovernorChecker,
                () -> expressionTree.eval(evalPath, context)
            );
        } catch (RuntimeException | ScriptException e) {
            // Runtime and script exceptions pass through unchanged, and only other checked
            // exceptions are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new ScriptException("Failed to set the Process HQ security context", e);
        }
    }

    @Override
    protected Tree defer0(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext) {
        // Rebuilds the node with the captured lexical path and context, keeping the same source,
        // id, args and services.
        return new EvalWithDataStewardSecurityContextFn(
            lexicalEvalPath,
            lexicalContext,
            source,
            id,
            args,
            dataStewardPrivilegeEscalator,
            securityEscalator,
            recordTypeDefinitionService,
            securityContextProvider,
            kdbRdbmsIdBinder,
            groupService,
            miningProcessService,
            dataFabricDependencyService
        );
    }

    private CurrentUserDataGovernorChecker createDataGovernorCheckerOrNull(Tree isDataGovernorContextTree, EvalPath evalPath, AppianScriptContext context) throws ScriptException {
        // Casting to BOOLEAN yields an integer-backed value, and booleanValue turns it into the
        // flag.
        Value<Integer> isDataGovernorContextVal = Type.BOOLEAN.cast(isDataGovernorContextTree.eval(evalPath, context).dereference(), context.getSession());
        boolean isDataGovernorContext = isDataGovernorContextVal.booleanValue();

        return isDataGovernorContext
            ? new CurrentUserDataGovernorCheckerForProcessHq(securityContextProvider, groupService)
            : null;
    }
}
