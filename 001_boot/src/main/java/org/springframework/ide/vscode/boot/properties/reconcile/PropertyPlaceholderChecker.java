package org.springframework.ide.vscode.boot.properties.reconcile;

import java.util.Set;
import java.util.function.Function;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.springframework.ide.vscode.boot.java.embedded.lang.AntlrReconciler;
import org.springframework.ide.vscode.boot.metadata.ProjectBasedPropertyIndexProvider;
import org.springframework.ide.vscode.boot.metadata.PropertyInfo;
import org.springframework.ide.vscode.boot.metadata.SpringPropertyIndex;
import org.springframework.ide.vscode.boot.metadata.SpringPropertyIndexProvider;
import org.springframework.ide.vscode.commons.java.IJavaProject;
import org.springframework.ide.vscode.commons.languageserver.java.JavaProjectFinder;
import org.springframework.ide.vscode.commons.languageserver.reconcile.IProblemCollector;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ProblemType;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ReconcileProblem;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ReconcileProblemImpl;
import org.springframework.ide.vscode.commons.util.FuzzyMap;
import org.springframework.ide.vscode.commons.util.StringUtil;
import org.springframework.ide.vscode.commons.util.text.IDocument;
import org.springframework.ide.vscode.commons.util.text.IRegion;
import org.springframework.ide.vscode.commons.util.text.Region;
import org.springframework.ide.vscode.parser.placeholder.PropertyPlaceHolderLexer;
import org.springframework.ide.vscode.parser.placeholder.PropertyPlaceHolderParser;

/**
 * Reconciles the placeholders ({@code ${...}}) found in the values of properties-like files (application properties,
 * {@code @Value} annotations, etc.).
 * <p>
 * For every placeholder the checker verifies that:
 * <ul>
 * <li>The placeholder is closed and not empty</li>
 * <li>Its content parses against the placeholder grammar</li>
 * <li>If it has no default value (i.e. no {@code ':'}), the key is checked against runtime-known keys, the indexed
 * configuration properties and any file-local property definitions (see {@link KeyLookup})</li>
 * </ul>
 */
public class PropertyPlaceholderChecker {

	/**
	 * Prefixes of keys that are only available at runtime.
	 * All keys underneath these prefixes are accepted without requiring them to be declared.
	 */
	private static final String[] RUNTIME_PREFIXES = { "random.", "user.", "java.", "os.", "file.", "line.", "path.",
			"LOG_", "CONSOLE_LOG_", "FILE_LOG_", "LOGGED_APPLICATION_" };

	/**
	 * Keys that are only available at runtime.
	 */
	private static final Set<String> RUNTIME_KEYS = Set.of("PID");

	private final ProblemType syntaxProblemType;
	private final ProblemType unresolvedProblemType;
	private final AntlrReconciler syntaxReconciler;
	private final SpringPropertyIndexProvider indexProvider;
	private final ProjectBasedPropertyIndexProvider adHocIndexProvider;
	private final JavaProjectFinder projectFinder;

	public PropertyPlaceholderChecker(ProblemType syntaxProblemType, ProblemType unresolvedProblemType,
			SpringPropertyIndexProvider indexProvider, ProjectBasedPropertyIndexProvider adHocIndexProvider,
			JavaProjectFinder projectFinder) {
		this.syntaxProblemType = syntaxProblemType;
		this.unresolvedProblemType = unresolvedProblemType;
		this.syntaxReconciler = new AntlrReconciler("Placeholder", PropertyPlaceHolderParser.class,
				PropertyPlaceHolderLexer.class, "start", syntaxProblemType);
		this.indexProvider = indexProvider;
		this.adHocIndexProvider = adHocIndexProvider;
		this.projectFinder = projectFinder;
	}

	/**
	 * Reconciles the placeholders in {@code text}, which starts at {@code textOffset} in {@code doc}, against the index
	 * of the document's containing project and the {@code localKeys} defined in the same file.
	 */
	public void check(IDocument doc, String text, int textOffset, Set<String> localKeys, IProblemCollector problems) {
		// Regions relative to text are shifted by textOffset into document coordinates.
		check(text, r -> new Region(textOffset + r.getOffset(), r.getLength()),
				lookupFor(doc, localKeys), problems);
	}

	/**
	 * Reconciles the placeholders in {@code text}, using {@code mapper} to map reported regions into the caller's
	 * coordinate space.
	 */
	public void check(String text, Function<IRegion, IRegion> mapper, KeyLookup lookup, IProblemCollector problems) {
		int start = text.indexOf("${");
		while (start >= 0) {
			int bodyStart = start + 2;
			// A placeholder preceded by a backslash is escaped and skipped entirely.
			if (start > 0 && text.charAt(start - 1) == '\\') {
				start = text.indexOf("${", bodyStart);
				continue;
			}
			// Braces nest, so "${a:${b}}" closes at its final '}' and not at the first one.
			int end = findClosingBrace(text, bodyStart);
			if (end < 0) {
				// Without a closing brace the rest of the text belongs to this placeholder. The
				// problem spans to the end and scanning stops.
				report(problems, syntaxProblemType, "Placeholder is not closed, expected '}'", mapper, start, text.length() - start);
				return;
			}
			String body = text.substring(bodyStart, end);
			if (body.isBlank()) {
				// The region covers the whole "${...}" including both delimiters.
				report(problems, syntaxProblemType, "Placeholder is empty", mapper, start, end + 1 - start);
			} else {
				checkPlaceholder(body, bodyStart, mapper, lookup, problems);
			}
			// Scanning resumes just after "${", not after the closing brace. Nested placeholders
			// inside a body are therefore checked again on their own, e.g. "${a:${b}}" checks
			// "a:${b}" and then "${b}".
			start = text.indexOf("${", bodyStart);
		}
	}

	/**
	 * Builds a {@link KeyLookup} backed by the property index and ad-hoc property index of the project containing the
	 * document {@code doc}. Note: the indexes are only resolved on demand (only when a placeholder key actually has to
	 * be resolved).
	 */
	public KeyLookup lookupFor(IDocument doc, Set<String> localKeys) {
		// Both indexes are fetched only when a key is not among the file-local keys.
		return new IndexLookup(localKeys) {
			@Override
			FuzzyMap<PropertyInfo> metadata() {
				return indexProvider.getIndex(doc).getProperties();
			}

			@Override
			FuzzyMap<PropertyInfo> adHoc() {
				// When no project is found, null is passed on to the ad-hoc index provider.
				IJavaProject project = projectFinder.find(new TextDocumentIdentifier(doc.getUri()))
						.orElse(null);
				return adHocIndexProvider.getIndex(project);
			}
		};
	}

	/**
	 * Builds a {@link KeyLookup} backed by the property index and ad-hoc property index of the project {@code project}.
	 * Note: the indexes are only resolved on demand (only when a placeholder key actually has to be resolved).
	 */
	public KeyLookup lookupFor(IJavaProject project) {
		return new IndexLookup(Set.of()) {
			@Override
			FuzzyMap<PropertyInfo> metadata() {
				return indexProvider.getIndex(project).getProperties();
			}

			@Override
			FuzzyMap<PropertyInfo> adHoc() {
				return adHocIndexProvider.getIndex(project);
			}
		};
	}

	/**
	 * Finds the index of the '}' that closes the placeholder started before {@code bodyStart}, taking nesting of
	 * braces '{}' into account.
	 *
	 * @return the index of the closing '}', or -1 if the placeholder is not closed
	 */
	private int findClosingBrace(String text, int bodyStart) {
		int depth = 1;
		for (int i = bodyStart; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				if (--depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private void checkPlaceholder(String body, int bodyOffset, Function<IRegion, IRegion> mapper, KeyLookup lookup,
			IProblemCollector problems) {
		// The counter only tells whether the grammar reported anything. Problems still reach the
		// caller unchanged.
		ProblemCounter counter = new ProblemCounter(problems);
		syntaxReconciler.reconcile(body, r -> mapper.apply(new Region(bodyOffset + r.getOffset(), r.getLength())),
				counter);
		if (counter.count > 0) {
			// The syntax itself is broken, no further validation of the key makes sense
			return;
		}
		// Any ':' counts as a default separator, so "a:" and "a:b" are both accepted without a key
		// lookup.
		if (body.indexOf(':') >= 0) {
			// A placeholder with a default value always resolves
			return;
		}
		String key = body.trim();
		// A key built from a nested placeholder cannot be resolved statically. That inner
		// placeholder is checked separately by the outer loop.
		if (key.contains("${") || isRuntimeKey(key) || lookup.isDefined(key)) {
			return;
		}
		// The body may carry surrounding whitespace. indexOf of the trimmed key finds its first
		// non-blank character, so only the key itself is underlined.
		report(problems, unresolvedProblemType,
				"Placeholder '" + key + "' has no default value and could not be found in the project's configuration. Make sure it is defined at runtime.",
				mapper, bodyOffset + body.indexOf(key), key.length());
	}

	private static void report(IProblemCollector problems, ProblemType type, String message,
			Function<IRegion, IRegion> mapper, int offset, int length) {
		IRegion region = mapper.apply(new Region(offset, length));
		problems.accept(new ReconcileProblemImpl(type, message, region.getOffset(), region.getLength()));
	}

	private boolean isRuntimeKey(String key) {
		if (RUNTIME_KEYS.contains(key)) {
			return true;
		}
		// Matching is by prefix, so "random.int" and "LOG_FILE" are both accepted.
		for (String prefix : RUNTIME_PREFIXES) {
			if (key.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Backend of the key definedness checker.
	 */
	public interface KeyLookup {

		/**
		 * @return {@code true} if {@code key} is a known property
		 */
		boolean isDefined(String key);

	}

	/**
	 * {@link KeyLookup} which checks the defined properties in the order of: file-local definitions, indexed metadata
	 * and ad-hoc properties. The indexes are resolved lazily on the first lookup.
	 */
	private abstract static class IndexLookup implements KeyLookup {

		private final Set<String> localKeys;
		private FuzzyMap<PropertyInfo> metadata;
		private FuzzyMap<PropertyInfo> adHoc;
		private boolean resolved;

		IndexLookup(Set<String> localKeys) {
			this.localKeys = localKeys;
		}

		abstract FuzzyMap<PropertyInfo> metadata();

		abstract FuzzyMap<PropertyInfo> adHoc();

		@Override
		public boolean isDefined(String key) {
			// Local keys are matched both as written and in the hyphenated form returned by
			// camelCaseToHyphens.
			String canonical = StringUtil.camelCaseToHyphens(key);
			if (localKeys.contains(key) || localKeys.contains(canonical)) {
				return true;
			}
			// The indexes are fetched at most once per lookup instance. A null result is kept and
			// never retried.
			if (!resolved) {
				metadata = metadata();
				adHoc = adHoc();
				resolved = true;
			}
			if (metadata != null && SpringPropertyIndex.findLongestValidProperty(metadata, key) != null) {
				return true;
			}
			// Ad-hoc properties are tried by exact key first, then through the same
			// longest-valid-property search as the metadata.
			return adHoc != null
					&& (adHoc.get(key) != null || SpringPropertyIndex.findLongestValidProperty(adHoc, key) != null);
		}
	}

	/**
	 * Counts the reported problems while delegating them to the actual problem collector.
	 */
	private static class ProblemCounter implements IProblemCollector {

		private final IProblemCollector delegate;
		int count = 0;

		ProblemCounter(IProblemCollector delegate) {
			this.delegate = delegate;
		}

		/**
		 * Collecting is started and ended on the delegate by its owner, so these calls do nothing
		 * here.
		 */
		@Override
		public void beginCollecting() {
		}

		@Override
		public void endCollecting() {
		}

		@Override
		public void accept(ReconcileProblem problem) {
			count++;
			delegate.accept(problem);
		}
	}

}
