/*
 * Runs either a document load or a model refresh prepared by a prepare method, then has the
 * Application lay out and show the form. prepareDocument clears model so run loads the whole
 * document. prepareModel stores the instance so run rebuilds it from the given source, and both
 * methods register this thread as the application's loader. Failures are not thrown: run reports a
 * ProcessingException with its code and any other exception with code 0.
 */
package unnamed;

import java.io.IOException;

/**
 * メイン処理（スレッド）
 */
public final class LoadThread extends Thread {
	public Application context;
	private Instance model;
	private CloneContext source;

	public LoadThread(Application form) {
		this.context = form;
	}

	public final void prepareDocument(BuildContext document) {
		this.context.loader = this;
		model = null;
		source = document;
	}

	public final void prepareModel(Instance model, CloneContext cc) {
		this.context.loader = this;
		this.model = model;
		source = cc;
	}

	public final void run() {
		try {
			if (this.model == null) {
				// ドキュメントの読み込み
				this.processDocument();
			} else {
				// インスタンスの再構築
				this.rebuildModel();
			}

			// gc司令
			System.gc();

			//各種インターフェイス要素の描画
			this.context.updateLayout();
			this.context.refreshViews();
			this.context.bindControls();
			this.context.showForm();
		} catch (ProcessingException e) {
			/* 既知のエラー */
			this.context.reportError(e.code, e);
			return;
		} catch (Exception e) {
			/* 予期しないエラー */
			e.printStackTrace();
			this.context.reportError(0, e);
			return;
		}
	}

	private void processDocument() throws ProcessingException, IOException {
		if (this.source == null) {
			// Code 1 means no source was prepared.
			throw new ProcessingException(1);
		}

		BuildContext document = (BuildContext) this.source;

		this.context.loadDocument(document);
		// Model build. An IOException here stops the load: run() reports it with code 0 and skips
		// drawing.
		this.context.initialize();
	}

	private void rebuildModel() throws ProcessingException {
		if (this.source == null) {
			throw new ProcessingException(1);
		}
		// The application's instance is reset before the model is pointed at the new source.
		this.context.instance.reset();
		this.model.source = this.source;
		FormModel formModel = this.model.getModel();
		/* start model construction */
		UiEvent event = new UiEvent("xforms-rebuild", null, null, true, false, context);
		formModel.dispatchEvent(event);
		event.setType("xforms-recalculate");
		formModel.dispatchEvent(event);
		event.setType("xforms-revalidate");
		formModel.dispatchEvent(event);
		event.setType("xforms-refresh");
		formModel.dispatchEvent(event);
	}
}
