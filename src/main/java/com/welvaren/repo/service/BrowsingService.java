/*
 * Renders the library's file-open and save dialog as a self-contained HTML page listing one folder
 * of the injected virtual file system. getSitePrefix builds the absolute base used in each row's
 * id. doFileDialog resolves the folder, reports a missing path or a file path as an error text,
 * and otherwise writes one table row per child. The properties dialog is answered with an error
 * status, and authentication is forwarded to the injected HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.xaldon.officeservices.AbstractBrowsingService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.protocol.HtmlEncoder;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BrowsingService extends AbstractBrowsingService {

	private static final long serialVersionUID = 79880657596825540L;

	@Inject
	protected VirtualFileSystem virtualFileSystem;

	@Inject
	protected HttpAuthenticator authenticator;

	/**
	 * Null by default. When set, it replaces the prefix derived from the request, which is the
	 * only way to force a fixed scheme or host.
	 */
	protected String serverUrlOverwrite;

	@Override
	public void init() throws ServletException {
		super.init();
	}

	@Override
	protected String getSitePrefix(final HttpServletRequest request) {
		if(serverUrlOverwrite != null) {
			return serverUrlOverwrite;
		} else {
			// The port suffix is dropped only when it matches the scheme's default. For example, a
			// secure request on 8443 gives the https scheme, the server name and ":8443", while
			// one on 443 gives no suffix.
			final String protocol = (request.isSecure()) ? "https://" : "http://";
			final int defaultPort = (request.isSecure()) ? 443 : 80;
			// This uses the port the client addressed (from the Host header), not the local port
			// the connector received the request on, so links work behind a proxy too.
			final String portString = (request.getServerPort() != defaultPort) ? ":" + Integer.toString(request.getServerPort()) : "";
			return protocol + request.getServerName() + portString;
		}
	}

	@Override
	public void doFileDialog(final UserData userData, final boolean saveAs, final String folder, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException, AuthenticationRequiredException {
		// Assigned once the folder path is resolved inside the body markup, before any rows are
		// written.
		final VFSNode vfsNode;
		// The page is streamed straight into the response writer, so each write below goes out in
		// document order and any text written before an error stays in the output.
		final PrintWriter w = response.getWriter();

		w.write("<html>\n");
		w.write("<head>\n");
		w.print("<style>");
		w.print("<!--");
		{
			w.write(" html { margin: 0; padding: 0; }");
			w.write(" body { margin: 0; padding: 0; color: WindowText; background: Window url(images/blank.gif) fixed; color: #000000; overflow: hidden; border: 0; font: menu;font-size: 11px !important; background-color: ThreedFace; color: WindowText; }");
			w.write(" div#divHead { height: 26px; padding: 0 2px; margin: 0px; background-color: ThreedFace; }");
			w.write(" div#divOuterBody { font: message-box; font-size: 11px!important; border: 1px solid; border-color: ThreedShadow ThreedHighlight ThreedHighlight ThreedShadow; }");
			w.write(" div#divInnerBody { border: 1px solid; border-color: ThreedDarkShadow ThreedFace ThreedFace ThreedDarkShadow; width: expression(document.body.clientWidth - 2 + \"px\"); height: expression(document.getElementById('divHead')&&document.getElementById('divFoot')?document.body.clientHeight-(document.getElementById('divHead').clientHeight+document.getElementById('divFoot').clientHeight)-2+\"px\":\"auto\"); overflow: auto; background-color: Window; }");
			w.write(" div#divFoot { height: auto; padding: 0 2px; }");
			w.write(" table { xmargin: 0 0 1em; font: message-box; color: WindowText; }");
			w.write(" table#FileDialogViewTable { margin: 0 0 0em; font-size: 11px; border-collapse: collapse; table-layout:fixed; width: 100%; }");
			w.write(" table#FileDialogViewTable thead tr { position: relative; top: expression(this.offsetParent.scrollTop); z-index: 2; }");
			w.write(" table#FileDialogViewTable a { text-decoration: none; }");
			w.write(" table#FileDialogViewTable thead th { color: WindowText; background-color: ThreedFace; text-align: left; white-space: nowrap; padding: 0 0 0 0; border-top: 1px solid ThreedHighlight; border-right: 1px solid ThreedDarkShadow; border-bottom: 1px solid ThreedDarkShadow; position: relative; }");
			w.write(" table#FileDialogViewTable thead th span { display: block; color: WindowText; background-color: ThreedFace; padding: 2px 9px; border-style: solid; border-color: ThreedHighlight ThreedShadow ThreedShadow ThreedHighlight; border-width: 0 1px 1px; width: 100%; }");
			w.write(" table#FileDialogViewTable tbody td { white-space: nowrap; padding: 0 4px 1px; height: 18px; cursor: default; }");
			w.write(" table#FileDialogViewTable tbody td span { display: block; white-space: nowrap; overflow: hidden; text-overflow: ellipsis; }");
			w.write(" table#FileDialogViewTable tbody td.name { width: 100%; } table#FileDialogViewTable tbody td.updated { width: 200px; } table#FileDialogViewTable tbody td.size { width: 120px; }");
			// Rows given the ms-selected class by SelectFile take the system highlight colours.
			w.write(" .ms-selected { background-color: Highlight; color: HighlightText; } .ms-selected td, .ms-selected a, .ms-selected span { background-color: Highlight; color: HighlightText !important;}");
		}
		w.print(" -->");
		w.print("</style>\n");

		w.write("<script>\n");
		w.write("var pageFullyLoaded = false;\n");
		w.write("var currentSelectedRow = null;\n");
		// SelectFile clears the previously selected row, walks up from the clicked element to its
		// enclosing TR, and marks that row. It then clears any text selection the click made. It
		// relies on window.event and document.selection, which only Internet Explorer provides.
		w.write("function SelectFile() { if(currentSelectedRow != null) { currentSelectedRow.className = \"\"; } currentSelectedRow = window.event.srcElement; while(currentSelectedRow.tagName != \"TR\") { currentSelectedRow = currentSelectedRow.parentElement; } currentSelectedRow.className = \"ms-selected\"; document.selection.empty(); }\n");
		// Clears the marker and forgets the row, so the next SelectFile has nothing to reset.
		w.write("function UnselectFile() { if(currentSelectedRow != null) { currentSelectedRow.className = \"\"; } currentSelectedRow = null; }\n");
		w.write("</script>\n");

		w.write("</head>\n");

		// The servertype and docLibsList attributes are written as fixed values on the body
		// element.
		w.write("<body servertype=\"OWS\" docLibsList=\"\">\n");

		w.write("<div id=\"divHead\" style=\"margin-top:10px; margin-left:10px;\">\n");
		{
			w.write("<strong>XOServices WebDAV Sample</strong>");
		}
		w.write("</div><!-- divHead -->\n");

		w.write("<div id=\"divOuterBody\">\n");
		{
			w.write("<div id=\"divInnerBody\">\n");
			{
				// content
				String baseUrl = getSitePrefix(request) + "/" + folder;
				if(folder.length() > 0) {
					baseUrl = baseUrl + "/";
				}

				// The file system is queried as the authenticated user, so what is found may
				// depend on that user.
				vfsNode = virtualFileSystem.getNodeByPath(userData, folder, 2);
				
				// A missing path and a path that names a document each produce a one-line error
				// inside the dialog instead of a table, and the response status is left unchanged.
				if(vfsNode == null) {
					w.write("Error: The current location does not exist !");
				} else if(vfsNode instanceof VFSDocumentNode) {
					w.write("Error: The current location is a file, and not a folder !");
				} else {
					final List<?> subNodes;
					
					// The children are typed only as Object, so each one is tested with instanceof
					// below.
					subNodes = vfsNode.getEnumerableContainees(userData, 2);
					
					w.write("<table id=\"FileDialogViewTable\">");
					{
						w.write("<thead>");
						{
							w.write("<tr>");
							{
								w.write("<th style=\"width:100%;\"><span>Name</span></th>");
								w.write("<th style=\"width:200px;\"><span>Updated</span></th>");
								w.write("<th style=\"width:120px;\"><span>Size</span></th>");
							}
							w.write("</tr>");
						}
						w.write("</thead>");
						w.write("<tbody>");
						{
							// VFSDocumentNode is checked first because a document node also passes
							// the VFSNode test. Children that are neither are skipped and produce
							// no row.
							for(Object o : subNodes) {
								if(o instanceof VFSDocumentNode) {
									final VFSDocumentNode fileNode = (VFSDocumentNode)o;

									// Both mouse events select the row, so a press highlights it
									// before the click completes.
									w.write("<tr onmousedown='SelectFile()' onclick='SelectFile()'");
									{
										// The row id carries the child's full URL, HTML-encoded so
										// that quotes or angle brackets in a name cannot break out
										// of the single-quoted attribute.
										w.write(" fileattribute='file' id='");
										{
											HtmlEncoder.writeEncoded(w, new StringBuffer(baseUrl + fileNode.getName(2)));
										}
										w.write("'>");
										{
											w.write("<td class=\"name\"><span>");
											HtmlEncoder.writeEncoded(w, new StringBuffer(fileNode.getName(2)));
											w.write("</span></td>");
											w.write("<td class=\"updated\"><span>");
											// The date and the size are written through string
											// concatenation, using their string form, and are not
											// HTML-encoded.
											w.write("" + fileNode.getDateLastModified(2));
											w.write("</span></td>");
											w.write("<td class=\"size\"><span>");
											w.write("" + fileNode.getSize(2));
											w.write("</span></td>");
										}
										w.write("</tr>");
									}

								} else if(o instanceof VFSNode) {
									// Anything that is a node but not a document is listed as a
									// folder.
									final VFSNode folderNode = (VFSNode) o;

									w.write("<tr onmousedown='SelectFile()' onclick='SelectFile()'");
									{
										w.write(" fileattribute='folder' id='");
										{
											HtmlEncoder.writeEncoded(w, new StringBuffer(baseUrl + folderNode.getName(2)));
										}
										w.write("'>");
										{
											w.write("<td class=\"name\"><span>");
											HtmlEncoder.writeEncoded(w, new StringBuffer(folderNode.getName(2)));
											w.write("</span></td>");
											w.write("<td class=\"updated\"><span>");
											w.write("" + folderNode.getDateLastModified(2));
											w.write("</span></td>");
											w.write("<td class=\"size\"><span>");
											// Folders have no size, so the column shows the
											// escaped text <SUB-DIR> instead.
											w.write("&lt;SUB-DIR&gt;");
											w.write("</span></td>");
										}
										w.write("</tr>");
									}
								}
							}
						}
						w.write("</tbody>");
					}
					w.write("</table>");
				}

			}
			w.write("</div><!-- divInnerBody -->\n");
		}
		w.write("</div><!-- divOuterBody -->\n");

		w.write("<div id=\"divFoot\">\n");
		w.write("</div><!-- divFoot -->\n");

		// Written last in the body, so the flag turns true only after the whole table has been
		// emitted.
		w.write("<script>pageFullyLoaded = true;</script>\n");

		w.write("</body>\n");
		w.write("</html>\n");
	}

	@Override
	public void doPropertiesDialog(final UserData userData, final String document, final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException, AuthenticationRequiredException {
		// Every properties-dialog request gets status 500 and no page.
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	/**
	 * Authentication for the dialogs goes through the same injected authenticator as the other
	 * services.
	 */
	@Override
	public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		return authenticator.negotiateAuthentication(request, response);
	}

	@Override
	public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.requestAuthentication(request, response);
	}

	@Override
	public void invalidateAuthentication(final UserData userData, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		authenticator.invalidateAuthentication(userData, request, response);
	}
}
