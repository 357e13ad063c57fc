/*
 * Drives `PropertyPlaceholderChecker` with three known names and one ad-hoc key, recording each
 * problem as "KIND@offset+length". The index provider, ad-hoc provider and project finder return
 * their data only for this test's document or project (null or empty otherwise). A lookup that
 * passes the wrong document or project therefore resolves nothing.
 */
package org.springframework.ide.vscode.boot.properties.reconcile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.ide.vscode.boot.metadata.PropertyInfo;
import org.springframework.ide.vscode.boot.metadata.SpringPropertyIndex;
import org.springframework.ide.vscode.boot.metadata.SpringPropertyIndexProvider;
import org.springframework.ide.vscode.commons.java.IJavaProject;
import org.springframework.ide.vscode.commons.languageserver.reconcile.IProblemCollector;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ProblemType;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ReconcileProblem;
import org.springframework.ide.vscode.commons.util.FuzzyMap;
import org.springframework.ide.vscode.commons.util.text.IDocument;
import org.springframework.ide.vscode.commons.util.text.Region;

class PropertyPlaceholderCheckerTest {

	enum Kind implements ProblemType {
		SYNTAX, UNRESOLVED
	}

	private final IJavaProject project = new IJavaProject() {
	};
	/**
	 * The finder below matches documents by this URI, not by identity.
	 */
	private final IDocument doc = () -> "file:///application.properties";
	private final List<String> problems = new ArrayList<>();
	private final IProblemCollector collector = new IProblemCollector() {
		@Override
		public void beginCollecting() {
		}

		@Override
		public void endCollecting() {
		}

		@Override
		public void accept(ReconcileProblem problem) {
			problems.add(problem.getType() + "@" + problem.getOffset() + "+" + problem.getLength());
		}
	};
	/**
	 * Expected to resolve dotted or indexed keys below these names too, e.g.
	 * "logging.level.com.acme" and "my.list[0]".
	 */
	private final SpringPropertyIndex index = new SpringPropertyIndex(map("server.port", "logging.level", "my.list"));
	private final PropertyPlaceholderChecker checker = new PropertyPlaceholderChecker(Kind.SYNTAX, Kind.UNRESOLVED,
			new SpringPropertyIndexProvider() {
				@Override
				public SpringPropertyIndex getIndex(IDocument d) {
					return d == doc ? index : null;
				}

				@Override
				public SpringPropertyIndex getIndex(IJavaProject p) {
					return p == project ? index : null;
				}
			}, p -> p == project ? map("adhoc.key") : null, id -> Optional.of(project).filter(p -> id.getUri().equals(doc.getUri())));

	private static FuzzyMap<PropertyInfo> map(String... ids) {
		FuzzyMap<PropertyInfo> map = new FuzzyMap<>(PropertyInfo::getId);
		for (String id : ids) {
			map.add(new PropertyInfo(id));
		}
		return map;
	}

	@Test
	void knownLocalRuntimeDefaultedAndEscapedKeysAreAccepted() {
		// Expected accepted: known keys, sub-keys, local key "foo-bar" written either way, ad-hoc,
		// `random.int`, `PID`, keys with defaults, and escaped placeholders.
		checker.check(doc, "${server.port} ${logging.level.com.acme} ${my.list[0]} ${foo-bar} ${fooBar} ${adhoc.key} "
				+ "${random.int} ${PID} ${a:default} \\${escaped}", 0, Set.of("foo-bar"), collector);
		assertEquals(List.of(), problems);
	}

	@Test
	void unresolvedKeyIsReportedOnTheKeyAloneShiftedByTheTextOffset() {
		// The key "missing.key" starts at index 5 of the text (blanks inside the braces excluded),
		// so 100 + 5 = 105, with length 11.
		checker.check(doc, "x ${ missing.key }", 100, Set.of(), collector);
		assertEquals(List.of("UNRESOLVED@105+11"), problems);
	}

	@Test
	void bodiesFollowThePlaceholderGrammar() {
		for (String valid : new String[] { "${ server.port }", "${a:}", "${a:b c}", "${a:${server.port}}", "${${server.port}.b}" }) {
			checker.check(doc, valid, 0, Set.of(), collector);
		}
		assertEquals(List.of(), problems);
		// Each expected offset is 10 plus the position in the text: an empty or unclosed body
		// flags the whole "${..." (3 chars). A leading ':' is flagged at 2, a stray '{' at 3, and
		// the second word of "a b" at 4.
		for (String broken : new String[] { "${}", "${a", "${:b}", "${a{b}}" }) {
			checker.check(doc, broken, 10, Set.of(), collector);
		}
		checker.check(doc, "${a b}", 10, Set.of(), collector);
		assertEquals(List.of("SYNTAX@10+3", "SYNTAX@10+3", "SYNTAX@12+1", "SYNTAX@13+1", "SYNTAX@14+1"), problems);
	}

	@Test
	void projectLookupResolvesThroughTheProjectsIndexesAndReportsThroughTheMapper() {
		// "nope" starts at index 30 of the text; the mapper adds 1000, giving 1030 with length 4.
		checker.check("${server.port} ${adhoc.key} ${nope}", r -> new Region(1000 + r.getOffset(), r.getLength()),
				checker.lookupFor(project), collector);
		assertEquals(List.of("UNRESOLVED@1030+4"), problems);
	}

}
