/*
 * Reads the known property names from the first argument, then reads every other file up front, so
 * ad-hoc keys from all `.properties` files are collected before any file is checked. One
 * `PropertyPlaceholderChecker` serves every file; its index provider, ad-hoc provider and project
 * finder all return the same shared objects. Each `.properties` value is checked with that file's
 * own keys as local keys. Each `.java` file is parsed and its annotations are visited. Each
 * problem prints as `file:line:column:`, followed by its kind and message.
 */
package org.springframework.ide.vscode.boot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.springframework.ide.vscode.boot.java.utils.ASTUtils;
import org.springframework.ide.vscode.boot.java.utils.ModelAttributeNames;
import org.springframework.ide.vscode.boot.metadata.PropertyInfo;
import org.springframework.ide.vscode.boot.metadata.SpringPropertyIndex;
import org.springframework.ide.vscode.boot.metadata.SpringPropertyIndexProvider;
import org.springframework.ide.vscode.boot.properties.reconcile.PropertyPlaceholderChecker;
import org.springframework.ide.vscode.commons.java.IJavaProject;
import org.springframework.ide.vscode.commons.languageserver.reconcile.IProblemCollector;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ProblemType;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ReconcileProblem;
import org.springframework.ide.vscode.commons.util.FuzzyMap;
import org.springframework.ide.vscode.commons.util.text.IDocument;
import org.springframework.ide.vscode.commons.util.text.Region;
import org.springframework.web.bind.annotation.ModelAttribute;

/**
 * The library's example: checks files as an editor would. Its arguments are a text file of known configuration
 * property names, one a line, then {@code .properties} and {@code .java} files.
 */
public class CheckFilesExample {

	/**
	 * Problem kinds handed to the checker; the printer shows them by their enum name, e.g.
	 * "UNRESOLVED".
	 */
	enum Kind implements ProblemType {
		SYNTAX, UNRESOLVED
	}

	/**
	 * Matches one `key=value` line: the key must start with a character other than '#', '!', '='
	 * or whitespace, which skips comments and blank lines. It runs lazily up to the first '=' with
	 * blanks before '=' left out. Group 2 is the rest of the line, so "  server.port = 8080" gives
	 * "server.port" and " 8080".
	 */
	private static final Pattern PROPERTY = Pattern.compile("^[ \\t]*([^#!=\\s][^=]*?)[ \\t]*=(.*)$", Pattern.MULTILINE);

	public static void main(String[] args) throws Exception {
		FuzzyMap<PropertyInfo> known = new FuzzyMap<>(PropertyInfo::getId);
		// Each name is trimmed, so surrounding blanks in the list file do not change the id it is
		// found under.
		Files.readAllLines(Path.of(args[0])).forEach(name -> known.add(new PropertyInfo(name.trim())));
		// One ad-hoc map shared by all `.properties` files, so a key defined in any of them
		// resolves in every file checked.
		FuzzyMap<PropertyInfo> adHoc = new FuzzyMap<>(PropertyInfo::getId);
		// Insertion order keeps output in the order the files were given; checking starts from
		// index 1 because `args[0]` is the name list.
		Map<Path, String> texts = new LinkedHashMap<>();
		Map<Path, List<MatchResult>> propertyLines = new LinkedHashMap<>();
		for (int i = 1; i < args.length; i++) {
			Path file = Path.of(args[i]);
			texts.put(file, Files.readString(file));
			if (file.toString().endsWith(".properties")) {
				// The matches are kept so their group offsets can be reused when checking, giving
				// problem offsets into the whole file.
				propertyLines.put(file, PROPERTY.matcher(texts.get(file)).results().toList());
				propertyLines.get(file).forEach(line -> adHoc.add(new PropertyInfo(line.group(1))));
			}
		}

		// A single project stands for the whole run; the finder passed below returns it for every
		// document.
		IJavaProject project = new IJavaProject() {
		};
		SpringPropertyIndex index = new SpringPropertyIndex(known);
		PropertyPlaceholderChecker checker = new PropertyPlaceholderChecker(Kind.SYNTAX, Kind.UNRESOLVED,
				new SpringPropertyIndexProvider() {
					@Override
					public SpringPropertyIndex getIndex(IDocument doc) {
						return index;
					}

					@Override
					public SpringPropertyIndex getIndex(IJavaProject p) {
						return index;
					}
				}, p -> adHoc, doc -> Optional.of(project));

		for (Map.Entry<Path, String> entry : texts.entrySet()) {
			Path file = entry.getKey();
			String text = entry.getValue();
			IProblemCollector printer = printer(file, text);
			List<MatchResult> lines = propertyLines.get(file);
			if (lines != null) {
				Set<String> keys = lines.stream().map(line -> line.group(1)).collect(Collectors.toSet());
				IDocument doc = () -> file.toUri().toString();
				for (MatchResult line : lines) {
					// `line.start(2)` is where the value begins in the file, so the checker can
					// shift its offsets from the value into the file.
					checker.check(doc, line.group(2), line.start(2), keys, printer);
				}
			} else if (file.toString().endsWith(".java")) {
				// `preVisit` runs for every node, so the check below returns early for anything
				// that is not an annotation.
				parse(file.getFileName().toString(), text).accept(new ASTVisitor() {
					@Override
					public void preVisit(ASTNode node) {
						if (!(node instanceof Annotation annotation)) {
							return;
						}
						StringLiteral name = ModelAttributeNames.findRedundantName(annotation);
						if (name != null) {
							System.out.println(at(file, text, name.getStartPosition()) + "redundant @ModelAttribute name " + name.getEscapedValue());
						}
						// Prefixing '.' makes both `Value` and `x.y.Value` end with ".Value",
						// while `MyValue` (".MyValue") does not. The pattern match is false when
						// the attribute is absent or is not a single string literal.
						if (("." + annotation.getTypeName().getFullyQualifiedName()).endsWith(".Value")
								&& ASTUtils.getAttribute(annotation, "value").orElse(null) instanceof StringLiteral literal) {
							// Offsets in the literal's value are taken to be those of its source after the opening quote.
							int start = literal.getStartPosition() + 1;
							// The mapper moves each region from value-relative offsets to file
							// offsets by adding `start`.
							checker.check(literal.getLiteralValue(), r -> new Region(start + r.getOffset(), r.getLength()),
									checker.lookupFor(project), printer);
						}
					}
				});
			}
		}
	}

	/**
	 * Parses Java source with bindings resolved against the JDK and the compiled stubs.
	 */
	public static CompilationUnit parse(String unitName, String source) throws Exception {
		// Uses the newest JLS level for the tree, with compiler options set to Java 17 compliance.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		parser.setCompilerOptions(options);
		parser.setUnitName(unitName);
		parser.setSource(source.toCharArray());
		parser.setResolveBindings(true);
		// The classpath location that loaded `ModelAttribute` becomes the sole classpath entry;
		// the final `true` on the next line adds the running VM's boot classpath, so JDK and
		// annotation bindings both resolve.
		String stubs = Path.of(ModelAttribute.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		parser.setEnvironment(new String[] { stubs }, null, null, true);
		return (CompilationUnit) parser.createAST(null);
	}

	private static String at(Path file, String text, int offset) {
		String before = text.substring(0, offset);
		return file + ":" + before.split("\n", -1).length + ":" + (offset - before.lastIndexOf('\n')) + ": ";
	}

	/**
	 * Begin and end do nothing; each problem is printed at once as it is accepted.
	 */
	private static IProblemCollector printer(Path file, String text) {
		return new IProblemCollector() {
			@Override
			public void beginCollecting() {
			}

			@Override
			public void endCollecting() {
			}

			@Override
			public void accept(ReconcileProblem problem) {
				System.out.println(at(file, text, problem.getOffset()) + problem.getType() + ": " + problem.getMessage());
			}
		};
	}

}
