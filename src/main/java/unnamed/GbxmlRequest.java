/*
 * Posts a form payload over HTTP as application/gbxml and loads the reply as a form. A request
 * without an Instance loads a whole new document, while one with an Instance refreshes that
 * instance. readResponse decodes the reply as Shift_JIS, parses it with XmlFormLoader and keeps
 * the result in document. execute must therefore follow readResponse: it hands document to the
 * LoadThread and runs it. handleError maps failures to messages shown by the Application.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public final class GbxmlRequest extends HttpRequest {
    private Node payload;
    private Instance model;
    private CloneContext document;
    private LoadThread worker;

    public GbxmlRequest(Application context, String url, Node payload) {
        super(url, "application/gbxml");
        this.worker = new LoadThread(context);
        this.payload = payload;
    }

    public GbxmlRequest(Application context, Instance model, String url, Node payload) {
        this(context, url, payload);
        this.model = model;
    }

    public final void configureConnection(Connection connection) throws Exception {
        // Only whole-document loads send the X-expect-FO header.
        if (this.model == null) {
            ((javax.microedition.io.HttpConnection) connection).setRequestProperty("X-expect-FO", "gud");
        }
        super.configureConnection(connection);
    }

    public final void writeBody(OutputStream os) throws IOException {
        // A null payload leaves the request body empty.
        if (this.payload == null) {
            return;
        }
        new FormWriter(this.payload).write(os);
    }

    public final void readResponse(InputStream is) throws IOException, ParseException {
        // The loader builds a fresh document only when no model is being refreshed.
        boolean newDoc = this.model == null;
        String responseText = StreamUtil.readString(is, "SJIS");
        XmlFormLoader loader = new XmlFormLoader(new StreamUtil(responseText), super.url, newDoc);
        loader.parse();
        this.document = loader.getDocument();
    }

    public final void execute() throws Exception {
        if (this.model == null) {
            this.worker.prepareDocument((BuildContext) this.document);
        } else {
            this.worker.prepareModel(this.model, this.document);
        }
        // run is called directly, so loading, layout and display happen on the calling thread.
        this.worker.run();
    }

    public final void handleError(Exception ex) {
        Application context = this.worker.context;
        // I/O failures, parse failures and all other exceptions each get a separate message.
        if (ex instanceof IOException) {
            context.showError(
                    "通信エラーによりフォームの取得に失敗しました。\n基本設定を確認してください。\n",
                    ex);
        } else if (ex instanceof ParseException) {
            context.showError("取得したフォームの解析が解析できません。\n", ex);
        } else {
            context.showError("予期しないエラーにより初期化に失敗しました。", ex);
        }
    }
}
