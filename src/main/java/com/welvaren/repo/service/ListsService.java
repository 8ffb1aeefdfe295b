/*
 * Maps list web-service requests onto the injected virtual file system. Check-out, check-in and
 * undo check-out each resolve a document path to a node and delegate to that node. getListItems
 * reads a SOAP query to locate one file and reports either its checkout state or its content type
 * as a single list item. updateListItems passes each batch method to
 * performBatchUpdateOperationOnDocuments, which turns FileRef URLs into repository paths by
 * stripping the site prefix. getList and updateListItems recognise only the root documents list,
 * and the authentication calls are forwarded to the injected HttpAuthenticator.
 */
package com.welvaren.repo.service;

import com.welvaren.repo.auth.HttpAuthenticator;
import com.welvaren.repo.vfs.ActivitiRelatedContentDocument;
import com.welvaren.repo.vfs.ActivitiRepoVirtualFileSystem;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.lists.AbstractListsService;
import com.xaldon.officeservices.lists.CheckinType;
import com.xaldon.officeservices.lists.ListChanges;
import com.xaldon.officeservices.lists.ListDescription;
import com.xaldon.officeservices.lists.ListItem;
import com.xaldon.officeservices.lists.ListUpdatesBatch;
import com.xaldon.officeservices.lists.ListUpdatesBatchMethod;
import com.xaldon.officeservices.lists.ListsGetListAndViewView;
import com.xaldon.officeservices.lists.ListsGetListContentTypeContentType;
import com.xaldon.officeservices.lists.ListsGetListContentTypesContentType;
import com.xaldon.officeservices.lists.ListsGetListList;
import com.xaldon.officeservices.lists.StandardListChanges;
import com.xaldon.officeservices.lists.UpdateListItemResult;
import com.xaldon.officeservices.lists.UpdateListItemsResults;
import com.xaldon.officeservices.protocol.SimpleSoapParser;
import com.xaldon.officeservices.protocol.SoapParameter;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VirtualFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListsService extends AbstractListsService
{
	private static final long serialVersionUID = 882713564503883092L;

	/**
	 * Check-out, check-in, undo check-out and batch-update failures are logged here under a fixed
	 * category name, not the class name.
	 */
	private Logger logger = LoggerFactory.getLogger("com.alfresco.sparta.office.Lists");
	
	
	/**
	 * All node lookups in this class go through this instance, so it must be injected before any
	 * request is served.
	 */
	@Inject
	protected VirtualFileSystem virtualFileSystem;
	
	@Inject
	protected HttpAuthenticator authenticator;
	
	public ListsService() {
	}
	
	
	/**
	 * When non-null, this is returned verbatim by getSitePrefix and stripped from the front of
	 * FileRef values during batch updates.
	 */
	protected String serverUrlOverwrite; // If not set, the server url is detected from the request
	
	@Override
	public void init() throws ServletException {
		super.init();
	}
	
	@SuppressWarnings("static-method")
	protected String getSitePrefix(HttpServletRequest request) {
		if(serverUrlOverwrite != null)
			return serverUrlOverwrite;
		
		// detect from request
		String protocol = request.isSecure() ? "https://" : "http://";
		int defaultPort = request.isSecure() ? 443 : 80;
		String portString = request.getServerPort() != defaultPort ? ":" + Integer.toString(request.getServerPort()) : "";
		
		return protocol + request.getServerName() + portString;
	}
	
	protected boolean checkoutFile(UserData userData, String documentName, boolean checkoutToLocal, String lastModified) throws AuthenticationRequiredException {
		ActivitiRelatedContentDocument document = null;
		
		try {
			// Any node that is not an ActivitiRelatedContentDocument, such as a folder, raises
			// ClassCastException; it is treated like a missing node, so the caller gets false
			// instead of an exception.
			document = (ActivitiRelatedContentDocument)virtualFileSystem.getNodeByPath(userData, documentName, 258);
		} catch(java.lang.ClassCastException cce) {
			logger.error("checkoutFile: Trying to request checkout of non-file node.");
			document = null;
		}
		
		if(document == null) {
			logger.error("checkoutFile: Path does not point to a file: documentName=" + documentName);
			return(false);
		}
		
		// Only a return code of 0 from checkout counts as success; every other code is reported as
		// false.
		return(document.checkout(0, null, 258, checkoutToLocal) == 0);
	}
	
	protected boolean checkinFile(UserData userData, String documentName, String comment, CheckinType checkinType) throws AuthenticationRequiredException {
		VFSDocumentNode document = null;
		
		try {
			// This cast is to the broader VFSDocumentNode type, unlike checkoutFile, so any
			// document node can be checked in.
			document = (VFSDocumentNode)virtualFileSystem.getNodeByPath(userData, documentName, 258);
		} catch(java.lang.ClassCastException cce) {
			logger.error("checkintFile: Trying to request checkin of non-file node.");
			document = null;
		}
		
		if(document == null) {
			logger.error("checkinFile: Path does not point to a file: documentName=" + documentName);
			return(false);
		}
		
		// Whatever checkin returns is passed straight back to the caller.
		return(document.checkin(comment, false, 257, checkinType));
	}
	
	@SuppressWarnings("static-method")
	protected boolean undoCheckOut(UserData userData, String documentName) throws AuthenticationRequiredException {
		VFSDocumentNode document = null;
		
		try {
			// A non-document node is logged and handled like a missing path, so undoCheckOut
			// returns false.
			document = (VFSDocumentNode)virtualFileSystem.getNodeByPath(userData, documentName, 258);
		} catch(java.lang.ClassCastException cce) {
			logger.error("undoCheckOut: Trying to request undo checkout of non-file node.");
			document = null;
		}
		
		if(document == null) {
			logger.error("undoCheckOut: Path does not point to a file: documentName=" + documentName);
			return(false);
		}
		
		return(document.uncheckout(false, 258));
	}
	
	@SuppressWarnings("static-method")
	protected ListsGetListList getList(UserData userData, String listName, HttpServletRequest request) {
		// The root documents list id is matched ignoring case and yields a list titled "Documents"
		// rooted at "/". Every other name yields null.
		if(ActivitiRepoVirtualFileSystem.LISTID_ROOT_DOCUMENTS.equalsIgnoreCase(listName)) {
			return new ListsGetListList(101, ActivitiRepoVirtualFileSystem.LISTID_ROOT_DOCUMENTS, "Documents", "List of Documents", "/", "/");
		}
		
		
		return null;
	}
	
	@SuppressWarnings("static-method")
	protected ListsGetListAndViewView getView(UserData userData, String listName, String viewName, HttpServletRequest request) throws AuthenticationRequiredException {
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "static-method" })
	public List<?> getListCollection(SimpleSoapParser parser) {
		return new ArrayList<ListDescription>();
	}
	
	@SuppressWarnings("static-method")
	protected boolean isWSS3List(UserData userData, String listName) {
		return true;
	}
	
	@SuppressWarnings("static-method")
	protected int getListType(UserData userData, String listName) {
		return(0);
	}
	
	@SuppressWarnings("static-method")
	protected boolean isValidListName(UserData userData, String listName) {
		// Returns false for every name, while isWSS3List above returns true for every name.
		return(false);
	}
	
	@SuppressWarnings("static-method")
	protected String getAlternateServerURL(UserData userData, String listName, HttpServletRequest request) {
		// Uses the same prefix as FileRef matching, so both follow serverUrlOverwrite when it is
		// set.
		return(getSitePrefix(request));
	}
	
	@SuppressWarnings("static-method")
	protected String getRootFolder(UserData userData, String listName) {
		return("/");
	}
	
	@SuppressWarnings("static-method")
	protected ListChanges getListItemChanges(UserData userData, String listName, String since, HttpServletRequest request) throws AuthenticationRequiredException {
		throw new java.lang.UnsupportedOperationException("Not yet implemented");
	}
	
	@SuppressWarnings("static-method")
	protected ListChanges getListItems(UserData userData, String listName, SoapParameter query, SoapParameter queryOptions, SoapParameter viewFields, HttpServletRequest request) throws AuthenticationRequiredException {
		/*
		 * Expected request format:
		 *
		<tns:Query>
		  <Query>
			<Where>
			  <Eq>
				<FieldRef Name="FileLeafRef" />
				<Value Type="Text">example.mp3</Value>
			  </Eq>
			</Where>
		  </Query>
		</tns:Query>
		<tns:QueryOptions>
		  <QueryOptions>
			<IncludeMandatoryColumns>FALSE</IncludeMandatoryColumns>
			<DateInUtc>TRUE</DateInUtc>
		  </QueryOptions>
		</tns:QueryOptions>
		<tns:ViewName></tns:ViewName>
		<tns:RowLimit>1</tns:RowLimit>
		<tns:ViewFields>
		  <ViewFields>
			<FieldRef Name="FileLeafRef" />
		  </ViewFields>
		</tns:ViewFields>
		*/
		
		String FileLeafRef = null;
		
		// With no query, FileLeafRef stays null. Only the first Eq directly under the first Where
		// is examined, so a condition nested in And or Or is not found.
		if(query != null) {
			// We have a query, find where
			SoapParameter Query = query.getFirstSubParameterByName("Query");
			if(Query != null) {
				SoapParameter Where = Query.getFirstSubParameterByName("Where");
				if(Where != null) {
					SoapParameter Eq = Where.getFirstSubParameterByName("Eq");
					if(Eq != null) {
						SoapParameter FieldRef = Eq.getFirstSubParameterByName("FieldRef");
						SoapParameter Value = Eq.getFirstSubParameterByName("Value");
						
						if(FieldRef != null && Value != null) {
							SoapParameter FieldRefName = FieldRef.getFirstSubParameterByName("Name");
							// FileLeafRef is taken when the FieldRef Name is exactly "FileLeafRef",
							// or from the last segment of a FileRef condition's value.
							if(FieldRefName != null && FieldRefName.getValue() != null && FieldRefName.getValue().equals("FileLeafRef"))
								FileLeafRef = Value.getValue();
							// Takes the text after the last slash: "/Shared/report.docx" becomes
							// "report.docx". A value with no slash gives index -1 + 1 = 0, so the
							// whole value is kept.
							if(FieldRefName != null && FieldRefName.getValue() != null && FieldRefName.getValue().equals("FileRef")) {
								FileLeafRef = Value.getValue().substring(Value.getValue().lastIndexOf('/') + 1);
							}
						}
					}
				}
			}
		}
		
		String inFolder = null;
		// When QueryOptions contains a Folder element, its value becomes the path prefix for the
		// file name.
		SoapParameter QueryOptions = queryOptions.getFirstSubParameterByName("QueryOptions");
		if(QueryOptions != null) {
			SoapParameter Folder = QueryOptions.getFirstSubParameterByName("Folder");
			if(Folder != null)
				inFolder = Folder.getValue();
		}
		
		
		// Collects the Name of each FieldRef under ViewFields; only "IsCheckedoutToLocal" is
		// checked later.
		ArrayList<String> requestedFields = new ArrayList<String>();
		
		SoapParameter vf = viewFields.getFirstSubParameterByName("ViewFields");
		if(vf != null) {
			List<?> subs = vf.getSubParameters();
			if(subs != null) {
				for(int i = 0; i < subs.size(); i++) {
					SoapParameter field = (SoapParameter)subs.get(i);
					//tns:FieldRef
					
					if(field.getName().equals("FieldRef")) {
						SoapParameter fieldRefName = field.getFirstSubParameterByName("Name");
						
						if(fieldRefName != null)
							requestedFields.add(fieldRefName.getValue());
					}
				}
			}
		}
		
		String path = null;
		// A null or empty Folder leaves the bare file name. Folder "Shared/Reports" with "a.docx"
		// becomes "Shared/Reports/a.docx".
		if(inFolder == null || inFolder.length() <= 0) {
			path = FileLeafRef;
		} else {
			path = inFolder + "/" + FileLeafRef;
		}
		
		ActivitiRelatedContentDocument document = null;
		
		try {
			
			// A node of another type raises ClassCastException and is logged at debug level only,
			// so the method returns null just as for a missing path.
			document = (ActivitiRelatedContentDocument)virtualFileSystem.getNodeByPath(userData, path, 4);
		} catch(java.lang.ClassCastException cce) {
			if(logger.isDebugEnabled())
				logger.debug("getListItems: virtual file system returned a non-VFSSpartaDocumentNode node");
			document = null;
		}
		
		if(document == null)
			return null;

		// The requested file is a document node
		StandardListChanges listChanges = new StandardListChanges("0", "0");
		
		// Both the created and modified dates are set to the current time, and the author fields
		// are fixed placeholders rather than document data.
		Date fake = new Date();
		// The two branches exclude each other: a request asking for IsCheckedoutToLocal gets only
		// the checkout columns and no content-type columns.
		if(requestedFields.contains("IsCheckedoutToLocal")) {
			ListItem li = new ListItem("1", fake, fake, "1", "UNKNOWN\\unknown", "1", "UNKNOWN\\unknown", "1", false);
			
			li.setNamedColumn("ows_IsCheckedoutToLocal", "1;#0");
			li.setNamedColumn("ows_CheckoutUser", "1;#OFFICE\\" + document.getCheckoutOwner(4));
			
			listChanges.addModifiedListItem(li);
		} else {
			ListItem li = new ListItem("1", fake, fake, "1", "UNKNOWN\\unknown", "1", "UNKNOWN\\unknown", "1", false);
			
			// The content-type name and id are read from the resolved document node.
			li.setNamedColumn("ows_ContentType", document.getContentTypeName());
			li.setNamedColumn("ows_ContentTypeId", document.getContentTypeId());
			
			listChanges.addModifiedListItem(li);
		}
		
		return listChanges;
	}
	
	@SuppressWarnings("static-method")
	protected ListChanges getListChangesSinceToken(UserData userData, String listName, SoapParameter viewFields, String rowLimit, SoapParameter queryOptions, String changeToken, SoapParameter contains, HttpServletRequest request) throws AuthenticationRequiredException {
		throw new java.lang.UnsupportedOperationException("Not yet implemented");
	}
	
	@SuppressWarnings({ "static-method" })
	protected ListsGetListContentTypeContentType getListContentType(UserData userData, String listName, String contentTypeId, HttpServletRequest request) throws AuthenticationRequiredException {
		return(null);
	}
	
	@SuppressWarnings({ "static-method" })
	protected ListsGetListContentTypesContentType [] getListContentTypes(UserData userData, String listName, String contentTypeId, HttpServletRequest request) throws AuthenticationRequiredException {
		// A new zero-length array is returned for every list and content-type id.
		return(new ListsGetListContentTypesContentType[0]);
	}
	
	
	/**
	 * Results are added in the same order as the batch methods.
	 */
	protected UpdateListItemsResults updateListItems(UserData userData, String listName, ListUpdatesBatch batch, HttpServletRequest request) throws AuthenticationRequiredException {
		// The list name is compared case-sensitively here, while getList ignores case. Any other
		// list returns null before the batch is read.
		UpdateListItemsResults results = new UpdateListItemsResults();
		
		// Only the documents list is handled by this service
		if(!ActivitiRepoVirtualFileSystem.LISTID_ROOT_DOCUMENTS.equals(listName))
			return null;
		
		List<?> methods = batch.getMethods();
		for(int i = 0; i < methods.size(); i++) {
			ListUpdatesBatchMethod method = (ListUpdatesBatchMethod)methods.get(i);
			
			UpdateListItemResult result = performBatchUpdateOperationOnDocuments(userData, method, listName, request);
			
			if(result != null)
				results.addUpdateListItemResult(result);
		}
		
		return(results);
	}
	
	protected UpdateListItemResult performBatchUpdateOperationOnDocuments(UserData userData, ListUpdatesBatchMethod method, String listName, HttpServletRequest request) throws AuthenticationRequiredException {
		ListItem li = null;
		
		// Only an "Update" command on the documents list does any work. Any other command skips to
		// the error result below.
		if(ActivitiRepoVirtualFileSystem.LISTID_ROOT_DOCUMENTS.equals(listName) && method.getCmd().equals("Update")) {
			String fileRef = method.getFieldValueByName("FileRef");
			
			if(fileRef != null) {
				String sitePrefix = getSitePrefix(request);
				
				if(fileRef.toLowerCase().startsWith(sitePrefix.toLowerCase())) {
					String relativeUrl = fileRef.substring(sitePrefix.length());
					
					VFSDocumentNode document = null;
					
					try {
						document = (VFSDocumentNode)virtualFileSystem.getNodeByPath(userData, relativeUrl, 4);
					} catch(java.lang.ClassCastException cce) {
						logger.error("performBatchUpdateOperation: virtual file system returned a non VFSDocumentNode node (i.e. a directory)");
						document = null;
					}
					
					if(document != null) {
						try {
							// Any exception thrown while updating is logged and turned into an
							// error result, so one bad item does not stop the rest of the batch.
							li = updatePropertiesOnDocument(document, method);
						} catch(Exception e) {
							logger.error("ListsService.performBatchUpdateOperation: Error updating properties on document: ", e);
							li = null;
						}
					} else {
						// No document node found at the given path
						logger.error("FileRef does not start with expected site prefix. sitePrefix=" + sitePrefix + " FileRef=" + fileRef);
					}
				} else {
					// File does not start with expected site prefix.  This is a sign of something gone wrong ( or someone tampering with the service ). LOG this for later forensics.
					logger.error("FileRef does not start with expected site prefix. sitePrefix=" + sitePrefix + " FileRef=" + fileRef);
				}
			} else {
				logger.error("FileRef missing in batch update method.");
			}
		}
		
		// Every batch method gets exactly one result: with the item when the update produced one,
		// otherwise through the constructor that takes an int code.
		if(li != null) {
			return(new UpdateListItemResult(method.getId(), method.getCmd(), listName, "1", li));
		} else {
			return(new UpdateListItemResult(method.getId(), method.getCmd(), listName, 1));
		}
	}
	
	/**
	 * 
	 * @param document
	 * @param method
	 * @return Responds with the resulting ListItem
	 */
	protected ListItem updatePropertiesOnDocument(VFSDocumentNode document, ListUpdatesBatchMethod method) {
		// No properties are updated; a placeholder item is returned
		Date fake = new Date();
		// Neither argument is read, so batch field values have no effect. The item always has id
		// "1", the current time for both dates and a fixed author and editor.
		return new ListItem("1", fake, fake, "1", "OFFICE\\Administrator", "1", "OFFICE\\Administrator", "1", false);
	}
	
	/**
	 * Returns whatever user data the injected authenticator negotiates for this request.
	 */
	public UserData negotiateAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return authenticator.negotiateAuthentication(request, response);
	}

	/**
	 * Challenging the client for credentials is left entirely to the injected authenticator.
	 */
	public void requestAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.requestAuthentication(request, response);
	}

	/**
	 * Ending a session is also delegated unchanged to the authenticator.
	 */
	public void invalidateAuthentication(UserData userData, HttpServletRequest request, HttpServletResponse response) throws IOException {
		authenticator.invalidateAuthentication( userData, request, response);
	}
}
