// Stand-in for common.support.text.format.StringFormat, an outside text helper no registry serves;
// written from its callers (the cgexecutor thread pools): a chained string builder.
package common.support.text.format;

public class StringFormat {

    public static Builder newBuilder(String start) {
        return new Builder(start);
    }

    public static class Builder {
        private final StringBuilder sb;

        Builder(String start) {
            sb = new StringBuilder(String.valueOf(start));
        }

        public Builder append(Object value) {
            sb.append(value);
            return this;
        }

        public Builder append(String value) {
            sb.append(value);
            return this;
        }

        public Builder append(long value) {
            sb.append(value);
            return this;
        }

        public Builder append(int value) {
            sb.append(value);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
