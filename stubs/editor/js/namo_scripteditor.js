/* Stand-in for the editor's main script: EditorLogin only checks that this file exists. */
