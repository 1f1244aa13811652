// Stand-in for the procedure parameters of the APM core library (apm.core), which is not in the
// project nor served by Maven Central. ParamCache writes the same switch here as into
// MonitorSwitches.
package apm.core.procedure.param;

public class ProcedureParams {
    public static boolean needProcedureParamMapCopy = false;

    private ProcedureParams() {
    }
}
