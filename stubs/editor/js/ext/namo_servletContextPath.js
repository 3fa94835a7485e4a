/* Stand-in for the editor's servlet-path script: EditorLogin rewrites this file. */
