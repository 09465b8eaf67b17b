package net.jalnero.smgt.policy.om;

/** The parameters a policy group refers to. */
public class RefParameters {

    /** A referenced parameter: its name and the type its definition gives (string if none). */
    public static class ParameterInfo {

        private final String name;
        private final int parameterType;

        public String getName() {
            return name;
        }

        public int getParameterType() {
            return parameterType;
        }

        public String toString() {
            return name + ":" + parameterType;
        }

        public ParameterInfo(String name, int parameterType) {
            this.name = name;
            this.parameterType = parameterType;
        }
    }

    private RefParameters() {
    }
}
