/*
 * Unchecked exception that carries an integer code, with no message passed to RuntimeException.
 */
package app.error;

public class CodeException extends RuntimeException {
    private String detail;

    private Integer code;

    public CodeException(int code) {
        super();
        // The only constructor boxes the int, so getCode never returns null.
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public Integer getCode() {
        return code;
    }
}
