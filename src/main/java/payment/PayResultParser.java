package payment;

import java.util.Map;

/**
 * Reads the answer of Alipay's PayTask.payV2. "9000" in resultStatus means paid; any other status
 * (4000 failed, 6001 cancelled, ...) means nothing was paid.
 */
public class PayResultParser {

    private String resultStatus;

    public PayResultParser(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
