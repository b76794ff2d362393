package com.hp.lft.report.internal;

// Gives presenters whose presentation is a row of the table in a verification value's cell
public class VerificationArgumentsPresenterFactory implements ObjectValuePresenterFactory
{
	private ObjectValuePresenterFactory argumentsPresenterFactory = new DefaultArgumentsPresenterFactory();

	@Override
	public ObjectValuePresenter getPresenter(Object value)
	{
		// The presenter is looked up once per value, outside the wrapping presenter.
		final ObjectValuePresenter presenter = argumentsPresenterFactory.getPresenter(value);
		return new ObjectValuePresenter()
		{
			@Override
			public String present(Object object)
			{
				// Only the HTML form is wrapped in a table row. The JSON form is passed on
				// unchanged.
				return String.format("<tr><td class='ex-value'>%s</td></tr>", presenter.present(object));
			}

			@Override
			public Object presentAsJson(Object object)
			{
				return presenter.presentAsJson(object);
			}
		};
	}
}
