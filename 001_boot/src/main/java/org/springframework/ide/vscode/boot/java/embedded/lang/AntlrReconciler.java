package org.springframework.ide.vscode.boot.java.embedded.lang;

import java.util.function.Function;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.springframework.ide.vscode.commons.languageserver.reconcile.IProblemCollector;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ProblemType;
import org.springframework.ide.vscode.commons.languageserver.reconcile.ReconcileProblemImpl;
import org.springframework.ide.vscode.commons.util.text.IRegion;
import org.springframework.ide.vscode.commons.util.text.Region;

/**
 * Reports the syntax errors of an embedded language, lexed and parsed with ANTLR generated classes.
 */
public class AntlrReconciler {

	private final String name;
	private final Class<? extends Parser> parserClass;
	private final Class<? extends Lexer> lexerClass;
	private final String startRuleName;
	private final ProblemType problemType;

	public AntlrReconciler(String name, Class<? extends Parser> parserClass, Class<? extends Lexer> lexerClass,
			String startRuleName, ProblemType problemType) {
		this.name = name;
		this.parserClass = parserClass;
		this.lexerClass = lexerClass;
		this.startRuleName = startRuleName;
		this.problemType = problemType;
	}

	/**
	 * Parses {@code text} from the start rule and reports each lexer and parser error as one problem on the region of
	 * the offending text, mapped through {@code mapper}.
	 */
	public void reconcile(String text, Function<IRegion, IRegion> mapper, IProblemCollector problems) {
		problems.beginCollecting();
		try {
			Lexer lexer = lexerClass.getConstructor(CharStream.class).newInstance(CharStreams.fromString(text));
			Parser parser = parserClass.getConstructor(TokenStream.class).newInstance(new CommonTokenStream(lexer));
			BaseErrorListener listener = new BaseErrorListener() {
				@Override
				public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
						int charPositionInLine, String msg, RecognitionException e) {
					// A lexer error has no token: it covers the characters from the token's start up to the
					// one that could not be matched.
					int start = lexer._tokenStartCharIndex;
					int end = Math.min(lexer._input.index() + 1, text.length());
					if (offendingSymbol instanceof Token token) {
						start = token.getStartIndex();
						end = token.getStopIndex() + 1;
					}
					IRegion region = mapper.apply(new Region(start, end - start));
					problems.accept(new ReconcileProblemImpl(problemType, name + " syntax error: " + msg,
							region.getOffset(), region.getLength()));
				}
			};
			lexer.removeErrorListeners();
			lexer.addErrorListener(listener);
			parser.removeErrorListeners();
			parser.addErrorListener(listener);
			parserClass.getMethod(startRuleName).invoke(parser);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			problems.endCollecting();
		}
	}

}
