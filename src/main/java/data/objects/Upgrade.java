/*
 * Carries a version status string and its localized message; the three predicates classify the
 * status by case-insensitive substring, so one status can satisfy more than one of them.
 */
package data.objects;

public class Upgrade {

    private String status;
    private UpgradeMessage message;

    @Override
    public String toString() {
        return "{" +
                "status='" + status + '\'' +
                ", message=" + message +
                '}';
    }

    /**
     * A null status makes this and the two checks below false; "Deprecated" still matches because
     * the text is lowercased first.
     */
    public boolean isDeprecated() {
        return status != null && status.toLowerCase().contains("deprecated");
    }

    public boolean isObsolete() {
        return status != null && status.toLowerCase().contains("obsolete");
    }

    public boolean isUpdate() {
        return status != null && status.toLowerCase().contains("update");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UpgradeMessage getMessage() {
        return message;
    }

    public void setMessage(UpgradeMessage message) {
        this.message = message;
    }
}
