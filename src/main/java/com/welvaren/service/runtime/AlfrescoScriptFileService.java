/*
 * Builds one script text per kind from the script files of every stencil set the current user may
 * read; getControllers and getLibraries differ only in the kind they pass to getScripts.
 */
package com.welvaren.service.runtime;

import com.welvaren.domain.editor.Model;
import com.welvaren.repository.editor.ScriptFileRepository;
import com.welvaren.service.editor.AlfrescoStencilSetService;

import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The script files of the stencil sets the current user may read, joined into one script per kind.
 */
@Service
@Transactional(readOnly = true)
public class AlfrescoScriptFileService {

    @Autowired
    protected AlfrescoStencilSetService stencilSetService;

    @Autowired
    protected ScriptFileRepository scriptFileRepository;

    public String getControllers(HttpServletResponse response) {
        return getScripts("controller", response);
    }

    public String getLibraries(HttpServletResponse response) {
        return getScripts("library", response);
    }

    protected String getScripts(String type, HttpServletResponse response) {
        // no-cache makes the client check again on each load, so changed scripts are picked up.
        response.setHeader("Cache-Control", "no-cache");
        // Each file is preceded by a "// name" line and files are joined by newlines: a.js holding
        // "x()" and b.js holding "y()" give "// a.js\nx()\n// b.js\ny()". Files of other kinds are
        // dropped, and with none the result is the empty string.
        return stencilSetService.getReadableStencilSets().stream().map(Model::getId)
                .flatMap(stencilSetId -> scriptFileRepository.findByStencilSetId(stencilSetId).stream())
                .filter(scriptFile -> type.equals(scriptFile.getType()))
                .map(scriptFile -> "// " + scriptFile.getName() + "\n" + scriptFile.getContent())
                .collect(Collectors.joining("\n"));
    }
}
